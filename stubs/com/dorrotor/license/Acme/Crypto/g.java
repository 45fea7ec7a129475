/*
 * Stand-in for the third-party crypto library's hash base class (com.dorrotor.license.Acme.Crypto),
 * on a JDK MessageDigest. Only the members called.
 */
package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class g
{
	private final MessageDigest digest;

	protected g(String algorithm)
	{
		try
		{
			digest = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Adds each character as two bytes, high byte first. */
	public void d(String text)
	{
		for (char ch : text.toCharArray())
		{
			digest.update((byte) (ch >> 8));
			digest.update((byte) ch);
		}
	}

	/** Adds len bytes of data from off. */
	public void d(byte[] data, int off, int len)
	{
		digest.update(data, off, len);
	}

	/** The hash of what was added so far; more may be added after. */
	public byte[] d()
	{
		try
		{
			return ((MessageDigest) digest.clone()).digest();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The hash as hex in brackets. */
	public String toString()
	{
		return a.c(d());
	}
}
