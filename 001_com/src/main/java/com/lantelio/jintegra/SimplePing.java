/*
 * Builds opnum 1, which sends only a 64-bit ping id and ignores the reply body.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class SimplePing extends Rpc {
	
	long pingId;
	
	SimplePing(long pingId) {
		this.pingId = pingId;
	}
	
	String getOperationName() {
		return decode("");
	}
	
	void writeBody(NdrWriter stream) throws IOException {
        stream.begin(decode(""));
        stream.writeHyper(pingId,decode(""),decode(""));      
        stream.end();

	}

	/**
	 * Nothing is read here, so any reply content beyond what Rpc itself handles is not checked.
	 */
	void readBody(NdrReader stream) throws IOException {
		
	}

	int getOpnum(){
		return 1;
	}

	// XOR-deobfuscates an embedded string
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0: key = 49; break;
			case 1: key = 29; break;
			case 2: key = 65; break;
			case 3: key = 90; break;
			default: key = 69; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
