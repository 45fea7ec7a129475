/*
 * Walks an array of hash chains from the last bucket to the first, following each chain's next
 * links, and yields keys or values depending on returnKeys. Both hasMoreElements and nextElement
 * move bucketIndex down to the next non-empty bucket and leave its head in current, so either call
 * may come first without skipping an entry.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class ChainNodeEnumerator implements Enumeration
	{

	ChainNode[] buckets;
	ChainNode current;
	int bucketIndex;
	boolean returnKeys;

	ChainNodeEnumerator(ChainNode[] buckets, boolean returnKeys)
		{
		this.buckets = buckets;
		this.returnKeys = returnKeys;
		// Starting past the end lets the pre-decrement visit the last bucket first; for three
		// buckets the scan checks indices 2, 1, then 0.
		bucketIndex = buckets.length;
		}

	public boolean hasMoreElements()
		{
		if (current != null)
			return true;
		while (bucketIndex-- > 0)
			{
			if ((current = buckets[bucketIndex]) != null)
				return true;
			}
		return false;
		}

	public Object nextElement()
		{
		if (current == null)
			{
			while (bucketIndex-- > 0)
				{
				if ((current = buckets[bucketIndex]) != null)
					break;
				}
			}
			
		if (current != null)
			{
			final ChainNode r = current;
			// When next is null, the following call scans on to an earlier bucket.
			current = current.next;
			return returnKeys ? r.keyObject : r.valueObject;
			}

		throw new NoSuchElementException(decryptString(""));
		}

	/**
	 * Each character is XORed with a key chosen by its position modulo 5, so applying it twice
	 * gives back the input.
	 */
	private static String decryptString(final String s)
		{
		char[] chars = s.toCharArray();
		int n = chars.length;
		int i = 0;
		while (true)
			{
			if (n <= i)
				break;
			int j = i;
			char c = chars[j];
			int key;
			switch (i % 5)
				{
				case 0 :
					key = 111;
					break;

				case 1 :
					key = 107;
					break;

				case 2 :
					key = 44;
					break;

				case 3 :
					key = 104;
					break;

				default :
					key = 13;
					break;
				}
			c ^= key;
			chars[j] = c;
			i++;
			}
		return new String(chars);
		}

	}
