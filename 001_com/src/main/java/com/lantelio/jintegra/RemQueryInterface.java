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
	void writeBody(NDROutputStream stream) 
		throws IOException {
			
        stream.beginStruct(decode(""));
        writeHeader(stream);
		stream.writeUuid(objectUuid, decode(""));
		stream.writeUnsignedLong(30L, decode(""), decode(""));
		stream.writeUnsignedShort(1, decode(""), decode(""));
		stream.beginStruct(decode(""));
			stream.writeUnsignedLong(1L, decode(""), decode(""));
		stream.writeUuid(interfaceUuid, decode(""));
        stream.endStruct();
	}
    
    void readBody(NDRInputStream stream)
        throws IOException {
        
        stream.beginStruct(decode(""));
        readResponse(stream);
        stream.beginStruct(decode(""));
        long pointer=stream.readUnsignedLong(decode(""), decode(""));
        if(pointer == 0) {
            StringBuffer result = new StringBuffer();
			int count = stream.readCount();
			int index = 0;
			// the loop shape depends on Dispatch.controlFlag
			boolean checkIndex = !Dispatch.controlFlag;
			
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
				int k = stream.readLong(null, null);
				result.append(Integer.toHexString(k)+" ");
				index++;
				checkIndex=true;
			}
        }
		if (stream.readUnsignedLong(decode(""), decode("")) == 1) {
			long hr = stream.readUnsignedLong(decode(""), decode(""));
			if (hr != 0) {
				Log.warning(decode("")+hr);
				return;
			}
			else{
				stream.skip(8);
				stdObjRef=new StdObjRef(stream);
				Log.log(3, decode("")+stdObjRef);
			}
		}            
        stream.endStruct();
        stream.readUnsignedLong(decode(""), decode(""));
        stream.endStruct();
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
