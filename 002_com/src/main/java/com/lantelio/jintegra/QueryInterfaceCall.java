/*
 * Asks the object behind an IPID for another interface ID and, on success, parses the returned
 * standard object reference. Call writeTo, then readFrom; getObjRef is null until then.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class QueryInterfaceCall extends Rpc 
{
	Uuid ipid;
	Uuid iid;
	StdObjRef objRef;

	StdObjRef getObjRef() 
	{
		return objRef;
	}

	QueryInterfaceCall(Uuid ipid, Uuid iid) 
	{
		this.ipid = ipid;
		this.iid = iid;
	}

	String getName() 
	{
		return decode("");
	}

	void writeTo(NdrWriter out) throws IOException 
	{
		out.writeString(decode(""));
		writeHeader(out);
		out.writeUuid(ipid, decode(""));
		out.writeLong(30, decode(""), decode("") );
		out.writeUInt16(1, decode(""), decode(""));
		out.writeString(decode(""));
		out.writeLong(1, decode(""), decode(""));
		out.writeUuid(iid, decode(""));
		out.endStruct();
	}

	void readFrom(ByteUtil in) throws IOException 
	{
		in.readString(decode(""));
		readHeader(in);
		in.readString(decode(""));

		long memrefid = in.readLong(decode(""), decode(""));

		// A zero pointer means there is no result. Each 32-bit code that follows is collected as
		// hex (for example, 255 becomes "ff "), then logged and turned into a RuntimeException.
		if (memrefid == 0) 
		{
			StringBuffer errs = new StringBuffer();
			int count = in.readInt();
			int loops = 0;
			// with the flag set, the first entry is read before the bound is checked
			boolean skipCheck = Dispatch.flowFlag != 0;
			while (skipCheck || loops < count)
			{
				skipCheck = false;
				int hr = in.readIntValue(null, null);
				errs.append(Integer.toHexString(hr) + " ");
				loops++;
			}
			Log.logError(ErrorMessages.translate(ErrorMessages.NO_QI_RESULT,errs));
			throw new RuntimeException(ErrorMessages.NO_QI_RESULTS_IN_RESPONSE);
		}
		memrefid = in.readLong(decode(""), decode(""));
		// Only a pointer value of 1 leads to parsing a result; any other value goes straight to
		// closing the structure, with objRef still null.
		if (memrefid == 1) 
		{
			long errorCode = in.readLong(decode(""), decode(""));
			// On a non-zero code the method returns before the two endStruct calls below, so the
			// rest of the reply is left unread.
			if (errorCode != 0) 
			{
				Log.logError(decode("") + errorCode);
				return;
			}
			in.skipPadding(8);
			objRef = new StdObjRef(in);
			Log.log(3, decode("") + objRef);
		}
		in.endStruct();

		in.readLong(decode(""), decode(""));

		in.endStruct();
	}

	int getOpnum() 
	{
		return 3;
	}

	// Reverses the XOR obfuscation of string literals
	private static String decode(String temp)
	{
		char ac[] = temp.toCharArray();
		for (int i = 0; i < ac.length; i++)
		{
			byte byte0;
			switch(i % 5)
			{
			case 0: // '\0'
				byte0 = 74;
				break;
			case 1: // '\001'
				byte0 = 89;
				break;
			case 2: // '\002'
				byte0 = 22;
				break;
			case 3: // '\003'
				byte0 = 57;
				break;
			default:
				byte0 = 63;
				break;
			}
			ac[i] = (char)(ac[i] ^ byte0);
		}
		return new String(ac);
	}
}
