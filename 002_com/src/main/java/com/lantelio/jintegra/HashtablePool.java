package com.lantelio.jintegra;

import java.util.Hashtable;

/**
	The class provides a pool of reusable Hashtable objects.
*/
final class HashtablePool
	{

	static final int POOL_SIZE = 21;

	static Hashtable[] tables;
	static boolean[] available;

	static
		{
		tables = new Hashtable[POOL_SIZE];
		available = new boolean[POOL_SIZE];
		for (int i = 0; i < POOL_SIZE; i++)
			{
			tables[i] = new Hashtable();
			available[i] = true;
			}
		}

	public static int hashindex;

	public static Hashtable newHashtable()
		{
		for (int i = 0; i < POOL_SIZE; i++)
			{
			if (available[i])
				{
				// claim this pooled table
				available[i] = false;
				hashindex = i;
				return tables[i];
				}
			}

		hashindex = -1;
		return new Hashtable();
		}

	public static void releaseHashtable(Hashtable tab, int index)
		{
		// make it available again
		if (index >= 0)
			{
			tab.clear();
			available[index] = true;
			}
		}

	}
