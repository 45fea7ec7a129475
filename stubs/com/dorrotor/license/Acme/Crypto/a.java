/*
 * Stand-in for a small third-party crypto library that the licence code calls under obfuscated names
 * (com.dorrotor.license.Acme.Crypto); no registry serves it. Only the members called, on the JDK.
 * a: byte and hex helpers.
 */
package com.dorrotor.license.Acme.Crypto;

import java.util.Arrays;
import java.util.HexFormat;

public class a
{
	/** The bytes as hex in brackets. */
	public static String c(byte[] bytes)
	{
		return "[" + HexFormat.of().formatHex(bytes) + "]";
	}

	/** Fills the bytes with zeros. */
	public static void a(byte[] bytes)
	{
		Arrays.fill(bytes, (byte) 0);
	}

	/** Copies src to the start of dst, as far as dst holds. */
	public static void a(byte[] src, byte[] dst)
	{
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	/** Hex to bytes. */
	public static byte[] a(String hex)
	{
		return HexFormat.of().parseHex(hex);
	}

	/** Keeps only the hex digits, so that b's result can be decoded by a(String). */
	public static String b(String text)
	{
		return text.replaceAll("[^0-9a-fA-F]", "");
	}

	/** The bytes up to the first zero byte as a string. */
	public static String e(byte[] bytes)
	{
		int n = 0;
		while (n < bytes.length && bytes[n] != 0)
			n++;
		return new String(bytes, 0, n);
	}
}
