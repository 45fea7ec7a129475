/*
 * Adds a number of references for one interface: the request has the call header, then a
 * one-element array holding the interface id, the count and a zero, and the reply is checked for a
 * nonzero status.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * This class represents the RemAddRef structure.
 */
class RemAddRef extends Rpc {


	Uuid iid;
	int count;



	RemAddRef(Uuid iid, int count)
	{
		this.iid = iid;
		this.count = count;
	}


	int getOpnum()
	{
		return 4;
	}

	String getName()
	{
		return decode("");
	}


	void writeRequest(NdrWriter out) throws IOException
	{
		out.begin (decode(""));
		writeCallHeader (out);
		
		// The count of 1 is written both as a short and as a long, matching the single entry that
		// follows.
		out.writeUnsignedShort (1, decode(""), decode(""));
		out.writeUnsignedLong (1L, decode(""), decode(""));
		out.begin (decode(""));
		// Logs at level 3 with the reference count and interface before they are written.
		Log.log (3, decode("") + count + decode("") + iid);
		out.writeUuid (iid, decode(""));
		out.writeUnsignedLong ((long) count,  decode(""), decode(""));
		// The zero written after count is the third field of the entry.
		out.writeUnsignedLong (0L,  decode(""), decode(""));
		out.end ();
		out.end ();
	}

	void readResponse(ByteUtil in) throws IOException
	{
		in.begin(decode(""));

		readCallHeader(in);

	
        // One value is skipped before the per-entry status block.
        in.readUnsignedLong  (decode(""), decode(""));
		in.begin(decode(""));

		// Nonzero is an error: it is logged, then thrown as an AutomationException carrying the
		// same code, so the two end calls below are skipped.
		long none = in.readUnsignedLong  (decode(""), decode(""));
		if (none!=0)
		{
			String s = ErrorMessages.translate(ErrorMessages.ERROR_ATTEMPTING_TO_REM_ADD_REF,    Long.toString(none) );
	    	Log.error(s);
			throw new AutomationException(none);
		}


		in.end();		
		in.end();		
	}


	// XOR-decodes a string with a five-character repeating key
    private static String decode(String x)
	{
		char[] s = x.toCharArray();
		int n = s.length;
		for (int i=0; i<n; i++)
			s[i] ^= switch (i%5) {
				case 0: yield 27;
				case 1: yield '%';
				case 2: yield 'X';
				case 3: yield '(';
				default: yield '\'';
			};
		return new String(s);
	}
}
