/*
 * Builds opnum 5, which sends release counts for a set of IPIDs held in a Hashtable. The table
 * maps a Uuid to an IntAccumulator. For each key the request writes the UUID, its count from
 * IntAccumulator.value and a zero. Entries go in the table's enumeration order. The reply body is
 * only checked through readResponse.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class RemRelease extends Rpc {
    Hashtable refCounts;
    RemRelease(Hashtable refCounts){
        this.refCounts=refCounts;
    }
    /**
     * Convenience form for releasing refs references on one IPID, wrapped in a one-entry table.
     */
    RemRelease(Uuid ipid, int refs){
        refCounts=new Hashtable();
        refCounts.put(ipid,new IntAccumulator(refs));
    }
    String getOperationName() { return decode("");}
    void writeBody(NdrWriter stream)
        throws IOException {

		boolean flag= Dispatch.controlFlag != 0;
        stream.begin(decode(""));
        writeHeader(stream);
            
        // The entry count is sent twice, as a short and as a long. With an empty table both are 0
        // and no entries follow.
        int len=refCounts.size();
        stream.writeShort(len,decode(""),decode(""));
        stream.writeLong(len,decode(""),decode(""));
        stream.begin(decode(""));
        Log.log(3, decode("")+len+decode(""));
        Enumeration e=refCounts.keys();
        // the loop shape depends on Dispatch.controlFlag
        boolean checkNext = !flag;
        while(true) {
            Object element;
            // When the enumeration is empty, the entry block and the outer block are both closed
            // before the method returns.
            if(checkNext){
                if(e.hasMoreElements()) {
                    checkNext=false;
                    continue;
                }
                stream.end();
                element=stream;
                if(!flag) {
                    ((NDRStream) element).end();
                    return;
                }
            } else {
                element=e.nextElement();
            }
            Uuid uuid=(Uuid)element;
            
            int refs=((IntAccumulator)refCounts.get(uuid)).value;
            Log.log(3, decode("")+refs+decode("")+uuid);
            stream.writeUuid(uuid,decode(""));
            stream.writeLong(refs,decode(""),decode(""));
            stream.writeLong(0L,decode(""),decode(""));
            checkNext=true;
        }

    }

    void readBody(NdrReader stream)
        throws IOException{
        stream.begin(decode(""));
        readResponse(stream);
        stream.end();
    }
    int getOpnum(){return 5;}

	// XOR-deobfuscates an embedded string
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 57; break;
			case 1: key = 29; break;
			case 2: key = 70; break;
			case 3: key = 68; break;
			default: key = 103; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
