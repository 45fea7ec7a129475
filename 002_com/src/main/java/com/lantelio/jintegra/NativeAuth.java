/*
 * Sends and receives the messages of a native-backed authentication exchange over an NDR stream.
 * sendCredentials writes the native negotiate message. receiveCredentials reads a length-prefixed
 * challenge into the challenge field. sendHandshake passes that stored challenge to the native
 * authenticate call and writes the result, so it depends on receiveCredentials having run first.
 * loadLibrary guards a one-time native library load with two static flags.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Authentication provider whose negotiate and authenticate
 * messages are produced by a native library.
 */
public final class NativeAuth
 extends com.lantelio.jintegra.AuthProvider
{
	public long context;
	/**
	 * Filled by receiveCredentials and read by sendHandshake, so it carries state between the two
	 * calls.
	 */
	private byte[] challenge; 


	public String toString()
	{
		return decode("");
	}
	
	
	public int hashCode()
	{
		// Derived from the same fixed decoded text for every instance, so all instances hash
		// alike, consistent with equals treating them all as equal.
		return decode("").hashCode();
	}


	/**
	 * All NativeAuth instances are equal to each other.
	 */
	public boolean equals(Object obj)
	{
		return 
			(obj instanceof NativeAuth);
	}
	

	void sendCredentials(NdrWriter writer)
		throws IOException
	{
		writer.begin(decode(""));

		byte[] message;		

		message = getNegociateMessage();
		// A null from the native side is reported as a native-services failure through an
		// unchecked RuntimeException, not an IOException.
		if (message == null)
			throw new RuntimeException(
				Messages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
		writer.writeBytes(message, 0, message.length, decode(""));
		writer.end();
	}

	
	void receiveCredentials(NdrReader reader)
		throws IOException
	{
		// The length prefix is read first and negatives are rejected before allocation; a zero
		// length yields an empty challenge array.
		int length = reader.readInt(null, null);
		if (length < 0)
			throw new IOException("Invalid challenge length: " + length);
		challenge = new byte[length];
		reader.readBytes(challenge, decode(""));
	}
	
	
	void sendHandshake(NdrWriter writer)
		throws IOException
	{
		writer.begin(decode(""));

		byte[] message = getAuthenticateMessage(challenge);
		if (message == null)
			throw new RuntimeException(
				Messages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
		writer.writeBytes(message, 0, message.length, decode(""));
		writer.end();
	}


	native void release();
	native byte[] getNegociateMessage();
	native byte[] getAuthenticateMessage(byte[] challenge);


	private static boolean libraryLoaded = false;
	private static boolean libraryAttempted = false;


	/**
	 * Loads the native library on the first call only.
	 * @return whether the library was loaded
	 */
	static synchronized boolean loadLibrary()
	{
		if (!libraryAttempted)
		{
			// Set before the attempt so a failed load is not retried; later calls return the
			// remembered libraryLoaded value.
			libraryAttempted = true;

			try
			{
				System.loadLibrary(decode(""));
	            Log.log(3, decode(""));
				libraryLoaded = true;
			}
			catch (Throwable exc)
			{
	            Log.log(1, Messages.translate(
	            	Messages.FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY,
					exc));
			}
		}

		return libraryLoaded;
	}


	/**
	 * XORs each char with one of five keys chosen by index modulo 5, so the length is kept and
	 * applying it twice restores the input.
	 */
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			char key;

			switch (i % 5)
			{
				case 0: key = (char)0x51; break;
				case 1: key = (char)0x1F; break;
				case 2: key = (char)0x70; break;
				case 3: key = (char)0x06; break;
				default: key = (char)0x79; break;
			}

			chars[i] ^= key;
		}
		
		return new String(chars);
	}
}
