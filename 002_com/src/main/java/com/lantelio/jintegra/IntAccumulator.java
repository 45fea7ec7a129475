/*
 * A mutable int counter; add and subtract change it in place and return the same object for
 * chaining.
 */
package com.lantelio.jintegra;

class IntAccumulator
	{

	int value = 0;

	IntAccumulator(int v)
		{
		super();
		value = v;
		}

	IntAccumulator add(int i)
		{
		value += i;
		return this;
		}

	IntAccumulator subtract(int i)
		{
		value -= i;
		return this;
		}

	public String toString()
		{
		return "" + value;
		}

	}
