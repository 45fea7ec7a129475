/*
 * Asks whether the remote object supports an interface: the request is the call header plus the
 * interface Uuid, and the reply yields a single status.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * This class represents the QueryInterfaceCheck structure.
 */
class QueryInterfaceCheck extends Rpc {


	Uuid iid;
	boolean found;
	/**
	 * Accessor method for found
	 */
	boolean getFound()
	{
		return found;
	}


	
	

	QueryInterfaceCheck(Uuid iid)
	{
		this.iid = iid;
	}
	

	int getOpnum()
	{
		return 3;
	}

	
	String getName()
	{
		return decode("");
	}

	
	void writeRequest(NdrWriter out) throws IOException
	{
		out.begin (decode(""));
		writeCallHeader (out);
		
		out.writeUuid (iid,  decode(""));
		out.end ();
	}

	void readResponse(ByteUtil in) throws IOException
	{
		in.begin(decode(""));

		readCallHeader(in);

	
        // found is true only when the status is exactly zero; any nonzero value, error or not,
        // leaves it false.
        found = in.readUnsignedLong  (decode(""), decode("")) == 0;

		in.end();
		
	}
	

	// XOR-decodes a string with a five-character repeating key
    private static String decode(String x)
	{
		char[] s = x.toCharArray();
		int n = s.length;
		for (int i=0; i<n; i++)
			s[i] ^= switch (i%5) {
				case 0: yield 'j';
				case 1: yield 'W';
				case 2: yield 'i';
				case 3: yield '!';
				default: yield 'K';
			};
		return new String(s);
	}
}
