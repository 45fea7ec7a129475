package com.dorrotor.license;

import java.util.Hashtable;

public class Container
{
	protected static Hashtable table = new Hashtable();

	public static void setValue(Object name, Object value)
	{
		table.put(name, value);
	}

	public static Object getValue(Object name)
	{
		return table.get(name);
	}

}
