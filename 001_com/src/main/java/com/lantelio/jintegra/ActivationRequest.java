/*
 * Builds the remote activation call (opnum 0) that asks for an object by UUID and one interface
 * UUID, and decodes the reply. The reply yields an OXID, an optional NetworkAddress, an IPID, a
 * major and minor version and a StdObjRef. The getters return null or 0 until readBody has run.
 * writeBody picks between two request layouts: the one in writeRequestBody when the verbose flag
 * is set, and an inline compact layout otherwise. Both layouts send the same object UUID, auth
 * level and interface UUID.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ActivationRequest extends Rpc {
	private Uuid objectUuid;
	private Uuid ipid;
	private Uuid interfaceUuid;
	private StdObjRef stdObjRef;
	private NetworkAddress dualStringArray;
	/**
	 * Read once when the class loads from Environment.hasRetryFlag(). When true, every writeBody
	 * call uses writeRequestBody's layout instead of the compact one.
	 */
	private static boolean verbose = Environment.hasRetryFlag();
	private long oxid;
	int versionMinor;
	int versionMajor;

    long getOxid() {
    	return oxid;
    }
    
    Uuid getIpid() {
    	return ipid;
    }
    
	StdObjRef getStdObjRef() {
		return stdObjRef;
	}

    NetworkAddress getDualStringArray() {
        return dualStringArray;
    }
    
	ActivationRequest(Uuid objectId, Uuid interfaceUuid) {
		this.objectUuid = objectId;
		this.interfaceUuid = interfaceUuid;
	}
    String getOperationName(){return decode("");}
	/**
	 * Writes two nested blocks of two zero values each. When AuthProvider.createAuth(null) returns
	 * null it writes auth level 1, otherwise the provider's level. It then sends -1 and 1, the
	 * interface UUID, a count of 1, and a nested block holding 1 and 7.
	 */
	void writeRequestBody(NdrWriter stream)
		throws IOException {
		
        stream.begin(decode(""));
        writeHeader(stream);
        stream.writeUuid(objectUuid, decode(""));

        stream.begin(decode(""));
        	stream.writeLong(0L, decode(""), decode(""));
        	stream.writeLong(0L, decode(""), decode(""));
        	stream.end();
        
        stream.begin(decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        stream.end();
        
        AuthProvider auth = AuthProvider.createAuth(null);
        // A null provider falls back to level 1, so this layout works without any configured
        // authentication.
        stream.writeLong(auth == null ? 1 : auth.getAuthLevel(), decode(""), decode(""));
        stream.writeLong(-1L, decode(""), decode(""));
        stream.writeLong(1L, decode(""), decode(""));

        stream.writeUuid(interfaceUuid, decode(""));
        stream.writeShort(1, decode(""), decode(""));        
        stream.begin(decode(""));
            stream.writeLong(1L, decode(""), decode(""));
            stream.writeShort(7, decode(""), decode(""));
        stream.end();
	}

    void writeBody(NdrWriter stream)
        throws IOException {
            
        if (verbose) {
            Log.log(3, decode(""));
            writeRequestBody(stream);
            return;
        }

        stream.begin(decode(""));
        writeHeader(stream);
        stream.writeUuid(objectUuid, decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        
        AuthProvider auth = AuthProvider.createAuth(null);
        // A NullAuth provider is sent as level 1; any other provider contributes its own
        // getAuthLevel().
        stream.writeLong(auth instanceof NullAuth ? 1 : auth.getAuthLevel(), decode(""), decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        stream.writeLong(1L, decode(""), decode(""));
        // The current write position is sent as the value, so it is nonzero whenever anything has
        // been written before it.
        stream.writeLong(stream.getPosition(), decode(""), decode(""));
        stream.writeLong(1L, decode(""), decode(""));
        stream.writeUuid(interfaceUuid, decode(""));
        
        stream.writeShort(1, decode(""), decode(""));        
        stream.writeLong(1L, decode(""), decode(""));
        stream.writeLong(7L, decode(""), decode(""));
        stream.end();
    }
    
    /**
     * The fields are read in a fixed order, so every read here must match the reply layout
     * exactly, including the values that are read only to be skipped. The OXID and IPID are
     * stored, and the address is stored only if its pointer is nonzero.
     */
    void readBody(NdrReader stream)
        throws IOException, AutomationException {
        
        stream.begin(decode(""));
        readResponse(stream);
        oxid = stream.readHyper(decode(""), decode(""));
        long dualStringArrayPtr = stream.readUnsignedInt(decode(""), decode(""));
        // A zero pointer means the reply carries no address; dualStringArray then stays null and
        // no count is consumed.
        if(dualStringArrayPtr != 0)
        {
        	stream.readUnsignedInt(decode(""), decode(""));
        	dualStringArray = new NetworkAddress(stream);
        }
        ipid = stream.readUuid(decode(""), decode(""));
        stream.readUnsignedInt(decode(""), decode(""));
        stream.begin(decode(""));
        versionMajor = stream.readUnsignedShort(decode(""), decode(""));
        versionMinor = stream.readUnsignedShort(decode(""), decode(""));
        Log.log(3, decode("") + versionMajor + "" + versionMinor);
        stream.end();
        long hresult = stream.readUnsignedInt(decode(""), decode(""));
        // Any nonzero status aborts before the object reference is parsed, so stdObjRef stays
        // null.
        if(hresult != 0)
            throw new AutomationException(hresult);
        stream.readUnsignedInt(decode(""), decode(""));

        stream.readUnsignedInt(decode(""), decode(""));
        
        stdObjRef = new StdObjRef(false, stream);
        
        stream.readUnsignedInt(decode(""), decode(""));
        stream.readUnsignedInt(decode(""), decode(""));
        stream.end();
    }

    int getOpnum(){return 0;}

	// XOR-deobfuscates an embedded string
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 93; break;
			case 1: key = 64; break;
			case 2: key = 101; break;
			case 3: key = 120; break;
			default: key = 30; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
