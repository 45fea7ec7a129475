/*
 * Stand-in for the third-party crypto library's 8-byte block cipher (com.dorrotor.license.Acme.Crypto):
 * Blowfish from the JDK, keyed by the MD5 digest of the key string. Only the members called.
 */
package com.dorrotor.license.Acme.Crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class d
{
	private final Cipher encrypt;
	private final Cipher decrypt;

	public d(String key)
	{
		encrypt = cipher("Blowfish", "/ECB/NoPadding", Cipher.ENCRYPT_MODE, key);
		decrypt = cipher("Blowfish", "/ECB/NoPadding", Cipher.DECRYPT_MODE, key);
	}

	/** Encrypts the 8-byte block at in[inOff] into out[outOff]. */
	public void a(byte[] in, int inOff, byte[] out, int outOff)
	{
		run(encrypt, in, inOff, out, outOff, 8);
	}

	/** Decrypts the 8-byte block at in[inOff] into out[outOff]. */
	public void b(byte[] in, int inOff, byte[] out, int outOff)
	{
		run(decrypt, in, inOff, out, outOff, 8);
	}

	/** A JDK cipher keyed by the MD5 digest of the key string. */
	static Cipher cipher(String algorithm, String mode, int direction, String key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(algorithm + mode);
			cipher.init(direction, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes()), algorithm));
			return cipher;
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Runs len bytes of in from inOff through the cipher into out at outOff. */
	static void run(Cipher cipher, byte[] in, int inOff, byte[] out, int outOff, int len)
	{
		try
		{
			cipher.update(in, inOff, len, out, outOff);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
