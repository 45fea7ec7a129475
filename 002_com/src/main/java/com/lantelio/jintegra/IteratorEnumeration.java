/*
 * Adapts an Iterator to Enumeration by forwarding each call, so exhaustion and errors come
 * straight from the iterator.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Iterator;

class IteratorEnumeration implements Enumeration
	{

	private Iterator iterator;

	IteratorEnumeration(Iterator iterator)
		{
		this.iterator = iterator;
		}

	public boolean hasMoreElements()
		{
		return iterator.hasNext();
		}

	public Object nextElement()
		{
		return iterator.next();
		}

	}
