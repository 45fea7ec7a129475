/*
 * Remote call with opnum 6 that sends a connection cookie. The body is the common header from
 * writeHeader followed by the cookie. The reply is the common response block followed by one
 * unsigned int, which is read and not kept.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class UnAdvise extends Rpc {

	/**
	 * The value sent to the server, kept apart from the inherited cookie that invoke uses for
	 * causality tracking.
	 */
	long cookie2;

	UnAdvise(long cookie) {
		this.cookie2 = cookie;
	}

	public long getCookie() { return cookie2; }

	String getOperationName() { return decode(""); }

	void writeBody(NdrWriter out) throws IOException {
		out.begin(decode(""));

		writeHeader(out);
		out.writeLong(cookie2, decode(""), decode(""));	// ConnectionCookie
		out.end();
	}

	void readBody(NdrReader in) throws IOException {
		in.begin(decode(""));

		readResponse(in);
		in.readUnsignedInt(decode(""), decode(""));
		in.end();
	}

	int getOpnum() { return 6; }

	// Reverses the XOR encoding of string literals
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 63;
					break;
				default:
					key = 9;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
}
