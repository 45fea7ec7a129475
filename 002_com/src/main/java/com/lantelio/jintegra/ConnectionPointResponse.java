/*
 * Requests an object reference with a call that carries only the standard call header, then
 * decodes the reply. The reply holds a value that is tested against zero: if it is zero, an
 * optional error code is read and logged and the call fails; otherwise a StdObjRef is parsed from
 * the stream and kept for getRef.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * This class represents the ConnectionPointResponse structure.
 */
class ConnectionPointResponse extends Rpc {

	StdObjRef ref;

	
	//Accessor methods
	/**
	 * Accessor method for ref
	 */
	StdObjRef getRef()
	{
		return ref;
	}


	
	

	int getOpnum()
	{
		return 7;
	}

	
	String getName()
	{
		return decode("");
	}

	void writeRequest(NdrWriter out) throws IOException
	{
		out.begin(decode(""));
		writeCallHeader(out);
		out.end();
	}

	void readResponse(ByteUtil in) throws IOException
	{
		in.begin(decode(""));

		readCallHeader(in);
	
		in.begin (decode(""));
		// Zero here means the reply carries no object reference.
		if (in.readUnsignedLong (decode(""), decode("")) == 0)
		{
			long code = 0;
			try  {
				// If the code is missing, the IOException is swallowed and code stays 0, so the
				// logged value is 0.
				code = in.readUnsignedLong  (decode(""), decode("")); //may or may not exist
			}
			catch(java.io.IOException e){
			}

			Log.error(ErrorMessages.translate(ErrorMessages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS, Long.toString(code)));
		
			throw new RuntimeException(ErrorMessages.NO_PPCP_IN_RESPONSE);
		}
		else
		{
			// Reached only when the value is nonzero; on the error path ref stays null.
			ref = new StdObjRef(false, in);	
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
				case 0: yield 0x04;
				case 1: yield 0x3e;
				case 2: yield '7';
				case 3: yield 'L';
				default: yield 0x19;
			};
		return new String(s);
	}
}
