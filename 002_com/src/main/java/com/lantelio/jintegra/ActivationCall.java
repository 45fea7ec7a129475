/*
 * Builds an activation request from a class ID and an interface ID, writes it through NdrWriter,
 * and parses the reply into an OXID, optional bindings, an IPID, a version pair and a standard
 * object reference. Call writeTo, then readFrom; before readFrom runs, the getters return null or
 * zero.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ActivationCall extends Rpc 
{
	private long oxid;

	long getOxid() 
	{
		return oxid;
	}

	private StdObjRef objRef;
	private Uuid ipid;

	StdObjRef getObjRef() 
	{
		return objRef;
	}

	Uuid getIpid() 
	{
		return ipid;
	}

	private ExporterHost bindings;

	ExporterHost getBindings() 
	{
		return bindings;
	}

	private Uuid clsid;
	private Uuid iid;

	ActivationCall(Uuid clsid, Uuid iid) 
	{
		this.clsid = clsid;
		this.iid = iid;
	}


	String getName() {return decode("");}

	/**
	 * Read once when the class loads, so a later change to the setting does not switch which
	 * request layout writeTo sends.
	 */
	private static boolean debugEnabled = Settings.hasFlag9();

	/**
	 * Alternate layout that writeTo uses when debugEnabled is set. It adds two zero-filled
	 * structures before the authentication level, and uses level 1 when no Authentication is
	 * configured.
	 */
	void writeAll(NdrWriter out) throws IOException 
	{
		out.writeString(decode(""));
		writeHeader(out);
		out.writeUuid(clsid, decode(""));
		out.writeString(decode(""));
		out.writeLong(0, decode(""), decode(""));
		out.writeLong(0, decode(""), decode(""));
		out.endStruct();

		out.writeString(decode(""));
		out.writeLong(0, decode(""), decode(""));
		out.writeLong(0, decode(""),decode(""));
		out.endStruct();


		// Authentication data
		Authentication auth = AuthConfig.getAuthentication();
		out.writeLong(auth != null ? auth.getLevel() : 1, decode(""),  decode(""));
		out.writeLong(-1, decode(""),   decode(""));
		out.writeLong(1, decode(""),   decode(""));
		out.writeUuid(iid, decode(""));
		out.writeUInt16(1, decode(""),decode(""));
		out.writeString(decode(""));
		out.writeLong(1, decode(""), decode(""));
		out.writeUInt16(7, decode(""), decode(""));
		out.endStruct();
	}

	void writeTo(NdrWriter out) throws IOException 
	{
		if (debugEnabled) 
		{
			Log.log(3, decode(""));
			writeAll(out);
			return;
		}

		out.writeString(decode(""));
		writeHeader(out);

		out.writeUuid(clsid, decode(""));
		out.writeLong(0, decode(""),  decode(""));
		out.writeLong(0, decode("")
	,  decode(""));

		// Authentication data
		Authentication auth = AuthConfig.getAuthentication();
		out.writeLong(auth instanceof NullAuth ? 1 : auth.getLevel(), decode(""),  decode(""));
		out.writeLong(0, decode(""), decode(""));
		out.writeLong(1, decode(""), decode(""));
		// This value comes from the writer's nextCallId rather than from any field of this object.
		out.writeLong(out.nextCallId(), decode(""), decode(""));
		out.writeLong(1, decode(""), decode(""));
		out.writeUuid(iid, decode(""));
		out.writeUInt16(1, decode(""), decode(""));
		out.writeLong(1, decode(""), decode(""));
		out.writeLong(7, decode(""), decode(""));
		out.endStruct();
	}

	void readFrom(ByteUtil in) throws IOException ,AutomationException
	{

		in.readString(decode(""));
		readHeader(in);

		// The OXID is stored even when a non-zero error code later in the reply makes this method
		// throw.
		oxid = in.readUInt64(decode(""), decode(""));
		long hasRefid = in.readLong(decode(""), decode("")); // pointer for next thing

		// A zero pointer means no binding data follows, and bindings stays null.
		if (hasRefid != 0) 
		{
			in.readLong(decode(""), decode(""));
			bindings = new ExporterHost(in); 
		}

		ipid = in.readUuid(decode(""), decode(""));

		in.readLong(decode(""), decode(""));
		in.readString(decode(""));

		versionMajor = in.readInt(decode(""), decode(""));
		versionMinor = in.readInt(decode(""), decode(""));
		Log.log(3, decode("")+versionMajor+""+versionMinor);

		in.endStruct();


		// A non-zero code throws before objRef is read, so getObjRef keeps returning null.
		long errorCode = in.readLong(decode(""), decode(""));
		if (errorCode != 0) throw new AutomationException(errorCode);
		in.readLong(decode(""), decode(""));
		in.readLong(decode(""), decode(""));
		objRef = new StdObjRef(false,in);
		in.readLong(decode(""), decode(""));
		in.readLong(decode(""), decode(""));

		in.endStruct(); 
	}

	int versionMajor, versionMinor;

	/**
	 * Each call class here returns a fixed number: 0 here, 1 for ReleaseCall, 3 for
	 * QueryInterfaceCall, 4 for ResolveOxidCall and 5 for AddRefCall.
	 */
	int getOpnum() 
	{
		return 0;
	}

	// Reverses the XOR obfuscation of string literals
	private static String decode(String temp)
	{
		// The key is picked by index modulo 5, and every remainder has a case, so the initial 28
		// is always overwritten.
		char ac[] = temp.toCharArray();
		for (int i = 0; i < ac.length; i++)
		{
			byte byte0 = 28;
			switch(i % 5)
			{
			case 0: // '\0'
				byte0 = 16;
				break;
			case 1: // '\001'
				byte0 = 35;
				break;
			case 2: // '\002'
				byte0 = 72;
				break;
			case 3: // '\003'
				byte0 = 68;
				break;
			case 4: // '\004'
				byte0 = 31;
				break;
			}
			ac[i] = (char)(ac[i] ^ byte0);
		}
		return new String(ac);
	}
}
