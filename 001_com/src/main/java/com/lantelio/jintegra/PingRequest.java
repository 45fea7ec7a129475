/*
 * Builds opnum 4, which sends a 64-bit sequence number and a list of requested protocol towers.
 * The list always holds one entry, NetworkAddress.TOWER_NCACN_IP_TCP. The reply must contain a
 * NetworkAddress, which is stored together with an IPID. Unlike the other calls here, readBody
 * does not call readResponse.
 */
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
	void writeBody(NdrWriter stream) 
		throws IOException {
        stream.begin(decode(""));
        // The count written as a short and the count written as a long must both be 1 and must
        // match the single tower id that follows.
        stream.writeHyper(sequenceNumber, decode(""), decode(""));
         
        stream.writeShort(1,decode(""),decode(""));
        stream.writeLong(1L, decode(""), decode(""));
        stream.writeShort(NetworkAddress.TOWER_NCACN_IP_TCP, decode(""), decode(""));
        stream.end();
	}
    
    void readBody(NdrReader stream)
        throws IOException {
                    
        stream.begin(decode(""));
        // A zero pointer means the reply has no address, and the call fails with a
        // RuntimeException instead of returning a null address.
        long pointer=stream.readUnsignedInt(decode(""), decode(""));
		 if(pointer == 0) 
	          throw new RuntimeException(Messages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
	      stream.readUnsignedInt(decode(""),decode(""));
          dualStringArray=new NetworkAddress(stream);           
          ipid =  stream.readUuid(decode(""), decode(""));
          stream.readUnsignedInt(decode(""), decode(""));
          stream.begin(decode(""));
          // The two version shorts are read only to keep the reader aligned, and their values are
          // discarded.
          stream.readUnsignedShort(decode(""), decode(""));
          stream.readUnsignedShort(decode(""), decode(""));
          stream.end();
          stream.readUnsignedInt(decode(""), decode(""));
          stream.end();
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
