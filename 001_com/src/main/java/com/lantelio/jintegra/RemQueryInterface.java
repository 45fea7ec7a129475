/*
 * Builds opnum 3, which asks an existing object, named by objectUuid, for one more interface. The
 * request sends the header, the object UUID, the value 30, a count of 1 and one interface UUID. On
 * success the reply's StdObjRef is parsed and stored. When the reply carries no results, or the
 * status is nonzero, stdObjRef stays null.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemQueryInterface extends Rpc {
	
	Uuid objectUuid;
	Uuid interfaceUuid;
	StdObjRef stdObjRef;

	StdObjRef getStdObjRef() {
		return stdObjRef;
	}
	RemQueryInterface(Uuid object, Uuid iid) {
		objectUuid = object;
		interfaceUuid = iid;
	}
    String getOperationName() { return decode("");}
	void writeBody(NdrWriter stream) 
		throws IOException {
			
        stream.begin(decode(""));
        writeHeader(stream);
		stream.writeUuid(objectUuid, decode(""));
		stream.writeLong(30L, decode(""), decode(""));
		stream.writeShort(1, decode(""), decode(""));
		// The count written just before and the 1 written here both describe the single interface
		// UUID, so they must be changed together.
		stream.begin(decode(""));
			stream.writeLong(1L, decode(""), decode(""));
		stream.writeUuid(interfaceUuid, decode(""));
        stream.end();
        stream.end();
	}
    
    void readBody(NdrReader stream)
        throws IOException {
        
        stream.begin(decode(""));
        readResponse(stream);
        stream.begin(decode(""));
        long pointer=stream.readUnsignedInt(decode(""), decode(""));
        // A zero pointer means the reply holds no results. The remaining 4-byte words are gathered
        // as hex into the warning text, and a RuntimeException is thrown, so this path never
        // returns normally.
        if(pointer == 0) {
            StringBuffer result = new StringBuffer();
			int count = stream.available() / 4;
			int index = 0;
			// the loop shape depends on Dispatch.controlFlag
			boolean checkIndex = Dispatch.controlFlag == 0;
			
			while(true){
				if (checkIndex) {
					if (index >= count) {
						Log.warning(Messages.translate(Messages.NO_QI_RESULT,
							result));
						throw new RuntimeException(Messages.NO_QI_RESULTS_IN_RESPONSE);
					}
					checkIndex = false;
					continue;
				}
				int k = (int) stream.readUnsignedInt(null, null);
				result.append(Integer.toHexString(k)+" ");
				index++;
				checkIndex=true;
			}
        }
		// Only a result count of 1 is parsed; any other count leaves stdObjRef null and falls
		// through to closing the blocks.
		if (stream.readUnsignedInt(decode(""), decode("")) == 1) {
			long hr = stream.readUnsignedInt(decode(""), decode(""));
			if (hr != 0) {
				// A failed status is logged and the method returns at once, leaving stdObjRef null
				// and skipping the reads that follow.
				Log.warning(decode("")+hr);
				return;
			}
			else{
				// These 8 bytes come before the object reference and are skipped, not parsed.
				stream.skipBytes(8);
				stdObjRef=new StdObjRef(stream);
				Log.log(3, decode("")+stdObjRef);
			}
		}            
        stream.end();
        stream.readUnsignedInt(decode(""), decode(""));
        stream.end();
    }
    int getOpnum(){return 3;}

	// XOR-deobfuscates an embedded string
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 83; break;
			case 1: key = 61; break;
			case 2: key = 7; break;
			case 3: key = 73; break;
			default: key = 24; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
