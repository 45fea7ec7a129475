/*
 * Stand-in for the third-party crypto library's stream cipher (com.dorrotor.license.Acme.Crypto):
 * ARCFOUR from the JDK, keyed by the MD5 digest of the key string. Only the members called.
 */
package com.dorrotor.license.Acme.Crypto;

import javax.crypto.Cipher;

public class f
{
	private final Cipher encrypt;
	private final Cipher decrypt;

	public f(String key)
	{
		encrypt = d.cipher("ARCFOUR", "", Cipher.ENCRYPT_MODE, key);
		decrypt = d.cipher("ARCFOUR", "", Cipher.DECRYPT_MODE, key);
	}

	/** Encrypts len bytes of in from inOff into out at outOff. */
	public void c(byte[] in, int inOff, byte[] out, int outOff, int len)
	{
		d.run(encrypt, in, inOff, out, outOff, len);
	}

	/** Decrypts len bytes of in from inOff into out at outOff. */
	public void d(byte[] in, int inOff, byte[] out, int outOff, int len)
	{
		d.run(decrypt, in, inOff, out, outOff, len);
	}
}
