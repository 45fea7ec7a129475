/*
 * A singly linked bucket entry holding index, key and value; clone copies the whole following
 * chain.
 */
package com.lantelio.jintegra;

class ChainNode
	{

	int index;
	Object keyObject, valueObject;
	ChainNode next;

	protected Object clone()
		{
		final ChainNode o = new ChainNode();
		o.index = index;
		o.keyObject = keyObject;
		o.valueObject = valueObject;
		o.next = next != null ? (ChainNode)next.clone() : null;
		return o;
		}
	}
