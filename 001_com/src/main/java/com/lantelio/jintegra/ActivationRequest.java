package com.lantelio.jintegra;

import java.io.IOException;

class ActivationRequest extends Rpc {
	private Uuid objectUuid;
	private Uuid ipid;
	private Uuid interfaceUuid;
	private StdObjRef stdObjRef;
	private NetworkAddress dualStringArray;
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
	void writeRequestBody(NDROutputStream stream)
		throws IOException {
		
        stream.beginStruct(decode(""));
        writeHeader(stream);
        stream.writeUuid(objectUuid, decode(""));

        stream.beginStruct(decode(""));
        	stream.writeUnsignedLong(0L, decode(""), decode(""));
        	stream.writeUnsignedLong(0L, decode(""), decode(""));
        	stream.endStruct();
        
        stream.beginStruct(decode(""));
        stream.writeUnsignedLong(0L, decode(""), decode(""));
        stream.writeUnsignedLong(0L, decode(""), decode(""));
        stream.endStruct();
        
        RpcAuthVerifier auth = RpcAuthVerifier.current();
        stream.writeUnsignedLong((long) (auth == null ? 1 : auth.getAuthenticationLevel()), decode(""), decode(""));
        stream.writeUnsignedLong(-1L, decode(""), decode(""));
        stream.writeUnsignedLong(1L, decode(""), decode(""));

        stream.writeUuid(interfaceUuid, decode(""));
        stream.writeUnsignedShort(1, decode(""), decode(""));        
        stream.beginStruct(decode(""));
            stream.writeUnsignedLong(1L, decode(""), decode(""));
            stream.writeUnsignedShort(7, decode(""), decode(""));
        stream.endStruct();
	}

    void writeBody(NDROutputStream stream)
        throws IOException {
            
        if (verbose) {
            Log.log(3, decode(""));
            writeRequestBody(stream);
            return;
        }

        stream.beginStruct(decode(""));
        writeHeader(stream);
        stream.writeUuid(objectUuid, decode(""));
        stream.writeUnsignedLong(0L, decode(""), decode(""));
        stream.writeUnsignedLong(0L, decode(""), decode(""));
        
        RpcAuthVerifier auth = RpcAuthVerifier.current();
        stream.writeUnsignedLong((long) (auth instanceof NullAuth ? 1 : auth.getAuthenticationLevel()), decode(""), decode(""));
        stream.writeUnsignedLong(0L, decode(""), decode(""));
        stream.writeUnsignedLong(1L, decode(""), decode(""));
        stream.writeUnsignedLong(stream.getOffset(), decode(""), decode(""));
        stream.writeUnsignedLong(1L, decode(""), decode(""));
        stream.writeUuid(interfaceUuid, decode(""));
        
        stream.writeUnsignedShort(1, decode(""), decode(""));        
        stream.writeUnsignedLong(1L, decode(""), decode(""));
        stream.writeUnsignedLong(7L, decode(""), decode(""));
        stream.endStruct();
    }
    
    void readBody(NDRInputStream stream)
        throws IOException, AutomationException {
        
        stream.beginStruct(decode(""));
        readResponse(stream);
        oxid = stream.readHyper(decode(""), decode(""));
        long iValue = stream.readUnsignedLong(decode(""), decode(""));
        if(iValue != 0)
        {
        	stream.readUnsignedLong(decode(""), decode(""));
        	dualStringArray = new NetworkAddress(stream);
        }
        ipid = stream.readUuid(decode(""), decode(""));
        stream.readUnsignedLong(decode(""), decode(""));
        stream.beginStruct(decode(""));
        versionMajor = stream.readUnsignedShort(decode(""), decode(""));
        versionMinor = stream.readUnsignedShort(decode(""), decode(""));
        Log.log(3, decode("") + versionMajor + "" + versionMinor);
        stream.endStruct();
        long k = stream.readUnsignedLong(decode(""), decode(""));
        if(k != 0)
            throw new AutomationException(k);
        stream.readUnsignedLong(decode(""), decode(""));

        stream.readUnsignedLong(decode(""), decode(""));
        
        stdObjRef = new StdObjRef(false, stream);
        
        stream.readUnsignedLong(decode(""), decode(""));
        stream.readUnsignedLong(decode(""), decode(""));
        stream.endStruct();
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
