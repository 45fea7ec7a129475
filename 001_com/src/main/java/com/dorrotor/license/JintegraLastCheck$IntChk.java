/*
 * Runnable that posts a report to a fixed URL. It builds a form body from reportData plus the
 * local host's address and name, then writes it over an HttpURLConnection. It then opens and
 * closes the response stream to complete the exchange. Any failure is swallowed, so run never
 * throws.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

class JintegraLastCheck$IntChk implements Runnable {
	String reportData;

	JintegraLastCheck$IntChk(LicenseVerifier verifier) {
		owner = verifier;
		// reportData starts at the blank default and is sent as is unless it is set before run.
		reportData = JintegraHelpers.blankDefault;
	}

	public void run() {
		try {
			URLConnection connChecker = null;
			connChecker = (new URL(toggleChars("")))
					.openConnection();
			HttpURLConnection connHandler;
			connHandler = (HttpURLConnection) connChecker;
			// Resolving the local host can throw, which ends the run before anything is sent.
			InetAddress adds = InetAddress.getLocalHost();
			String hostName = adds.getHostName();
			String hostAddr = adds.getHostAddress();
			connHandler.setDoOutput(true);
			connHandler.setDoInput(true);
			connHandler.setRequestMethod(toggleChars(""));
			connHandler.setRequestProperty(toggleChars(""),
					toggleChars(""));
			connHandler.setRequestProperty(toggleChars(""),
					toggleChars(""));
			OutputStream os = connChecker.getOutputStream();
			Writer ww = new OutputStreamWriter(os);
			String data = toggleChars("")
					+ reportData
					+ toggleChars("")
					+ toggleChars("")
					+ hostAddr
					+ toggleChars("")
					+ toggleChars("")
					+ hostName
					+ toggleChars("")
					+ toggleChars("")
					+ toggleChars("")
					+ toggleChars("");
			ww.write(data);
			ww.flush();
			ww.close();
			// Requesting the input stream completes the exchange and raises an error for a failed
			// HTTP status; the response body is never read.
			InputStream in = connHandler.getInputStream();
			in.close();
		} catch (Throwable t) {
		}
	}

	private final LicenseVerifier owner;

	// Decodes an obfuscated string with a repeating five-value XOR key.
	private static String toggleChars(String i_in) {

		char chars[] = i_in.toCharArray();
		int xorby = 0;

		for (int i = 0; i < chars.length; i++) {

			// Same scheme as JintegraHelpers.toggleChars, but with its own five key values.
			switch (i % 5) {
			case 0:
				xorby = 75;
				break;
			case 1:
				xorby = 37;
				break;
			case 2:
				xorby = 16;
				break;
			case 3:
				xorby = 30;
				break;
			case 4:
				xorby = 31;
				break;
			}

			chars[i] = (char) (chars[i] ^ xorby);

		}

		return (new String(chars));

	}

}
