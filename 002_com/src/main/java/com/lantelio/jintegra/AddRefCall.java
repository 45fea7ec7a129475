/*
 * Sends reference-count updates for one or more interface IDs, each paired with a RefCount, as one
 * array. Only the header of the reply is read.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class AddRefCall extends Rpc 
{
	Hashtable interfaces;

	AddRefCall(Hashtable interfaces) 
	{
		this.interfaces = interfaces;
	}

	/**
	 * Convenience form that wraps a single interface ID and its count in a new one-entry table.
	 */
	AddRefCall(Uuid iid, int dirty) 
	{
		interfaces = new Hashtable();
		interfaces.put(iid, new RefCount(dirty));
	}

	String getName() 
	{
		return decode("");
	}

	void writeTo(NdrWriter out) throws IOException 
	{
		int flag = Dispatch.flowFlag;
		
		out.writeString(decode(""));
		writeHeader(out);
		int len = interfaces.size();

		// The entry count is written twice, first as a 16-bit value and then as a 32-bit array
		// size.
		out.writeUInt16(len, decode(""), decode(""));
		out.writeLong(len, decode(""), decode(""));

		out.writeString(decode(""));

		Log.log(3, decode("")+len+decode(""));
		// with the flag set, the first entry is taken before checking for more
		boolean skipCheck = flag != 0;
		// Hashtable enumeration order is unspecified, so entries are written in table order, not
		// in the order they were added.
		for (Enumeration e = interfaces.keys(); skipCheck || e.hasMoreElements(); skipCheck = false) 
		{
			Uuid iid = (Uuid)e.nextElement();
			int dirty = ((RefCount)interfaces.get(iid)).count;
			Log.log(3, decode("")+dirty+decode("")+iid);
			out.writeUuid(iid, decode(""));
			out.writeLong(dirty, decode(""), decode(""));
			out.writeLong(0, decode(""), decode(""));
		}

		out.endStruct();
		if(flag == 0) out.endStruct();
	}

	void readFrom(ByteUtil in) throws IOException 
	{
		in.readString(decode(""));                                  
		readHeader(in);
		in.endStruct();
	}

	int getOpnum() 
	{
		return 5;
	}

	// Reverses the XOR obfuscation of string literals
	private static String decode(String temp)
	{
		char ac[] = temp.toCharArray();
		for (int i = 0; i < ac.length; i++)
		{
			// Remainder 4 has no case in the switch, so every fifth character uses this default
			// key.
			byte byte0 = 67;
			switch(i % 5)
			{
			case 0: // '\0'
				byte0 = 9;
				break;

			case 1: // '\001'
				byte0 = 78;
				break;

			case 2: // '\002'
				byte0 = 112;
				break;

			case 3: // '\003'
				byte0 = 114;
				break;
			}
			ac[i] = (char)(ac[i] ^ byte0);
		}

		return new String(ac);
	}

}
