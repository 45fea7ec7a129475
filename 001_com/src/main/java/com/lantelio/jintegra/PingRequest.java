package com.lantelio.jintegra;

import java.io.IOException;

class PingRequest extends Rpc {
	
	long sequenceNumber;
	private Uuid ipid;
	private NetworkAddress dualStringArray;
	String getOperationName() {
		return decode(""); 
	}
	Uuid getIpid() {
		return ipid;
	}
    
	NetworkAddress getDualStringArray() {
		return dualStringArray;
	}

	
	PingRequest(long sequenceNumber) {
		this.sequenceNumber=sequenceNumber;
	}
	void writeBody(NDROutputStream stream) 
		throws IOException {
        stream.beginStruct(decode(""));
        stream.writeHyper(sequenceNumber, decode(""), decode(""));
         
        stream.writeUnsignedShort(1,decode(""),decode(""));
        stream.writeUnsignedLong(1L, decode(""), decode(""));
        stream.writeUnsignedShort(7, decode(""), decode(""));
        stream.endStruct();
	}
    
    void readBody(NDRInputStream stream)
        throws IOException {
                    
        stream.beginStruct(decode(""));
        long pointer=stream.readUnsignedLong(decode(""), decode(""));
		 if(pointer == 0) 
	          throw new RuntimeException(Messages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
	      stream.readUnsignedLong(decode(""),decode(""));
          dualStringArray=new NetworkAddress(stream);           
          ipid =  stream.readUuid(decode(""), decode(""));
          stream.readUnsignedLong(decode(""), decode(""));
          stream.beginStruct(decode(""));
          stream.readUnsignedShort(decode(""), decode(""));
          stream.readUnsignedShort(decode(""), decode(""));
          stream.endStruct();
          stream.readUnsignedLong(decode(""), decode(""));
          stream.endStruct();
    }
    int getOpnum(){return 4;}

	// XOR-deobfuscates an embedded string
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 83; break;
			case 1: key = 106; break;
			case 2: key = 107; break;
			case 3: key = 60; break;
			default: key = 126; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
