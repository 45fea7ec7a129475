/*
 * Sends a count with the call header, then decodes a reply that lists entries. Each entry has a
 * pair of unsigned longs and then a StdObjRef.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Vector;

/**
 * This class represents the ObjRefArray structure.
 */
class ObjRefArray extends Rpc {

	int count;

	/**
	 * Only stores the count; nothing is written until writeRequest.
	 */
	ObjRefArray(int count) throws IOException 
	{
		this.count = count;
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
		
		out.writeUnsignedLong( (long)count, decode(""), decode("") );

		out.end();
	}

	void readResponse(ByteUtil in) throws IOException
	{
		int flag = com.lantelio.jintegra.Dispatch.controlFlag;

		in.begin(decode(""));

		readCallHeader(in);

		
        // Two leading values are skipped; the third is the number of entries that the loops below
        // read.
        in.readUnsignedLong  (decode(""), decode(""));
		in.readUnsignedLong  (decode(""), decode(""));
        long rescode = in.readUnsignedLong  (decode(""), decode(""));

		Vector oids = new Vector();
		Vector refs = new Vector();
		IRest:for (long i=0; flag != 0 || i<rescode; i++)
		{
            // For each entry the first value is skipped and the second is taken as an object id.
            in.readUnsignedLong  (decode(""), decode(""));
			oids.addElement(new Long(in.readUnsignedLong  (decode(""), decode(""))));
		}

		// All of the id pairs are read before any reference, and then one StdObjRef is read per
		// entry, in that order.
		IRest:for (long i=0; flag != 0 || i<rescode; i++)
		{
			refs.addElement(new StdObjRef(false, false, in));
		}

		// Two trailing values are read before the block closes.
		in.readUnsignedLong  (decode(""), decode(""));
		in.readUnsignedLong  (decode(""), decode(""));
		in.end();

		
	}

	
	// XOR-decodes a string with a five-character repeating key
    private static String decode(String x)
	{
		char[] s = x.toCharArray();
		int n = s.length;
		for (int i=0; i<n; i++)
			s[i] ^= switch (i%5) {
				case 0: yield 'z';
				case 1: yield 'K';
				case 2: yield '1';
				case 3: yield 'q';
				default: yield 'z';
			};
		return new String(s);
	}
}
