package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class represents a licensekey.
 */
public class LicenseKey {
    private String key = null;
    private String secret = null;
    private String code = null;
    private Date   date = null;
    private int salt = -1;
    private final static String EMPTY = "";

	/**
	 * Constructs a new LicenseKey with the given key and secret.
	 */
	public LicenseKey(String key, String secret) throws Exception {
		this.key = key;
		this.secret = secret;
		if (isValid())
			parse();
	}

	/**
	 * Construct a new, null license key.
	 */
	public LicenseKey() {
	}

	/**
	 * Constructs a new, random license key, for the company "company".
	 *
	 * @return the new license key.
	 */
	public static LicenseKey create(String company, String secret) throws Exception {
		return generate( company, new Date(), secret);
	}

	/**
	 * Constructs a new, random license key, for the company "company", with
	 * the date "expiration".
	 *
	 * @return the new license key.
	 */
	public static LicenseKey generate( String company, Date expiration, String secret) 
		throws Exception {
		byte[] st2= new byte[13];
		byte[] tmp;
		int l, i;
		int pos= 0;

		/* add 5 bytes of company id */
		company= company.toUpperCase();
		tmp= company.getBytes();

		for (i= 0; i < company.length(); i++) {
			// guarantee that all the characters are legal.
			if (tmp[i] < 'A' || tmp[i] > 'Z')
				/* blanks are kept, anything else becomes an underscore. */
				if (tmp[i] != ' ')
					tmp[i]= '_';
		}
		company= new String(tmp);

		l= company.length();
		if (l < 7)
			for (i= 0; i < 7 - l; i++) {
				company+= " ";
			}
		l= 5;
		tmp= new byte[l];
        packBits(company, tmp, 7);

		for (i= 0; i < tmp.length; i++)
			st2[pos++]= tmp[i];

		/* add 13 bits of salt */
        int salt= (int) (Math.random() * 100000) % (1 << 13);
		st2[pos - 1] |= (byte) ((salt >> 8) & 0xFF);
		st2[pos++]= (byte) (salt & 0xFF);

        /* add 24 bits of date (minutes since the end of 1999) */
		GregorianCalendar base= new GregorianCalendar(2000, 0, 0, 0, 0, 0);
		int days= (int) ((expiration.getTime() - base.getTime().getTime()) / 1000 / 60);
		for (i= 0; i < 3; i++)
			st2[pos++]= (byte) ((days >> ((2 - i) * 8)) & 0xFF);

		/* add 32 bits of hash */
		i h= new i();
		h.d(st2, 0, 9);
		for (i= 0; i < 4; i++)
			st2[pos++]= h.d()[i];

		/* encrypt with secret */
		byte[] st3= new byte[13];
		new com.dorrotor.license.Acme.Crypto.f(secret).c(st2, 0, st3, 0, 13);

		String xx= encodeBase32(st3);

		return new LicenseKey(xx, secret);
	}

	/**
	 * Decodes the key and fills in the code, salt and date.
	 */
	private void parse() throws Exception {
		if (!isValid())
			throw new IllegalArgumentException(xorString(EMPTY) + key + xorString(EMPTY));

		byte[] st3= decodeBase32(key);
		byte[] st2= new byte[13];
		new com.dorrotor.license.Acme.Crypto.f(secret).d(st3, 0, st2, 0, 13);

		/* 35 bits company, 13 bits salt, 24 bits date, 32 bits hash */
		byte[] cmp= new byte[5];
		int i;
		for (i= 0; i < 5; i++)
			cmp[i]= st2[i];
		cmp[4] &= 0xE0;
		code= unpackChars(cmp, 7);
		salt= (st2[4] << 8) & 0x1FFF | st2[5] & 0x000000FF;

		int date= 0;
		for (i= 0; i < 3; i++)
			date |= (0x000000FF & st2[6 + i]) << ((2 - i) * 8);
		this.date= new Date(new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime() + (long) date * 60 * 1000);
	}

	/**
	 * Checks whether this key is valid.
	 *
	 * @return true iff the integrity of the key has been confirmed by examining
	 *         the hash bytes
	 */
	public boolean isValid() throws Exception {
		i h= new i();
		int hash= 0;
		int i;

		byte[] st2= new byte[13];
		byte[] st3= decodeBase32(key);
		new com.dorrotor.license.Acme.Crypto.f(secret).d(st3, 0, st2, 0, 13);

		for (i= 0; i < 4; i++)
			hash |= (0x000000FF & st2[9 + i]) << ((3 - i) * 8);

		h.d(st2, 0, 9);
		int hash2= (0xff & h.d()[0]) << (3 * 8) |
				(0xff & h.d()[1]) << (2 * 8) |
				(0xff & h.d()[2]) << (1 * 8) |
				(0xff & h.d()[3]) << (0 * 8);
		return (hash2 == hash);
	}

	/**
	 * Packs cnt 5-bit characters from str into the package pkg.
	 *
	 * @param str the string.
	 * @param pkg the package.
	 * @param cnt count, should be 7 right now.
	 * @return number of bits used in the last byte
	 */
	private static int packBits(String str, byte[] pkg, int cnt) {
        byte[] biString= str.getBytes();

        int pos= 0;
        for (int i= 0; i < cnt; i++) {
			byte c= 0;
			if (biString[i] == ' ')
				c= (byte) 26;
			else
				c= (byte) (biString[i] - 'A');

			if ((pos % 8) <= 3) {
				pkg[pos / 8] |= c << (3 - (pos % 8));
			} else {
				pkg[pos / 8] |= (c >> ((pos % 8) - 3));
				pkg[pos / 8 + 1]= (byte) (c << (11 - (pos % 8)));
			}
			pos += 5;
		}
		return pos % 8;
	}

	/**
	 * Unpacks cnt 5-bit characters from the package pkg and returns them as a string.
	 *
	 * @param pkg the package.
	 * @param cnt count, should be 7 right now.
	 * @return the string.
	 */
	private static String unpackChars(byte[] pkg, int cnt) {
		byte[] tmp= new byte[cnt];
		int pos= 0;
		for (int i= 0; i < tmp.length; i++) {
			int c= 0;

			if ((pos % 8) <= 3)
				c= (pkg[pos / 8] >>> (3 - (pos % 8))) & 0x1F;
			else {
				c= (pkg[pos / 8] & (0xFF >>> (pos % 8))) << ((pos % 8) - 3);
				int next= pos / 8 + 1 >= pkg.length ? 0 : pkg[pos / 8 + 1] & 0x000000FF;
				c|= next >>> (11 - (pos % 8));
			}

			tmp[i]= (byte) (c + 'A');
			if (tmp[i] == '[')
				tmp[i]= ' ';

			pos += 5;
		}
		return new String(tmp);
	}

	/**
	 * Returns this key as a string.
	 *
	 * @return the key
	 */
	public String toString() {
		return key;
	}

	public String getCode() {
		return code;
	}

	public int getSalt() {
		return salt;
	}

	public Date getDate() {
		return date;
	}

	// Base32 functions
	private static String encodeBase32(byte[] bs) {
		StringBuffer buf= new StringBuffer((bs.length * 8 + 4) / 5);
		int pos= 0;
		while (pos < bs.length) {
			int c1= bs[pos++] & 0xFF;
			buf.append(xorString(EMPTY).charAt(c1 >> 3));
			c1= (c1 & 0x07) << 2;
			if (pos >= bs.length) {
				buf.append(xorString(EMPTY).charAt(c1));
				break;
			}
			int c2= bs[pos++] & 0xFF;
			buf.append(xorString(EMPTY).charAt(c1 | c2 >> 6));
			buf.append(xorString(EMPTY).charAt((c2 >> 1) & 0x1F));
			c1= (c2 & 0x01) << 4;
			if (pos >= bs.length) {
				buf.append(xorString(EMPTY).charAt(c1));
				break;
			}
			c2= bs[pos++] & 0xFF;
			buf.append(xorString(EMPTY).charAt(c1 | c2 >> 4));
			c1= (c2 & 0x0F) << 1;
			if (pos >= bs.length) {
				buf.append(xorString(EMPTY).charAt(c1));
				break;
			}
			c2= bs[pos++] & 0xFF;
			buf.append(xorString(EMPTY).charAt(c1 | c2 >> 7));
			buf.append(xorString(EMPTY).charAt((c2 >> 2) & 0x1F));
			c1= (c2 & 0x03) << 3;
			if (pos >= bs.length) {
				buf.append(xorString(EMPTY).charAt(c1));
				break;
			}
			c2= bs[pos++] & 0xFF;
			buf.append(xorString(EMPTY).charAt(c1 | c2 >> 5));
			buf.append(xorString(EMPTY).charAt(c2 & 0x1F));
		}
		return buf.toString();
	}

	// Maps (character - 50) to its 5-bit value:
	// '2'..'7' to 26..31, 'A'..'Z' and 'a'..'z' to 0..25, -1 for anything else.
	private final static byte[] decodeTable= {(byte) 26, (byte) 27, (byte) 28, (byte) 29, (byte) 30, (byte) 31, // 50..55
			(byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, // 56..63
			(byte) -1, (byte) 00, (byte) 01, (byte) 02, (byte) 03, (byte) 04, (byte) 05, (byte) 06, // 64..71
			(byte) 07, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) 14, // 72..79
			(byte) 15, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20, (byte) 21, (byte) 22, // 80..87
			(byte) 23, (byte) 24, (byte) 25,
			(byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1,
			(byte) -1, (byte) 00, (byte) 01, (byte) 02, (byte) 03, (byte) 04, (byte) 05, (byte) 06,
			(byte) 07, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) 14,
			(byte) 15, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20, (byte) 21, (byte) 22,
			(byte) 23, (byte) 24, (byte) 25};

	private static byte[] decodeBase32(String s) throws IllegalArgumentException {
		int size= s.length() * 5 / 8;
		switch (s.length() % 8) {
			case 0:
			case 2:
			case 4:
			case 5:
			case 7:
				break;
			case 1:
			case 3:
			case 6:
			default:
				throw new IllegalArgumentException(xorString(EMPTY));
		}

		byte[] bs= new byte[size];
		int pos= 0;
		int i= 0;
		while (i < s.length()) {
			int c1, c2, c3, c4, c5, c6, c7, c8;
			byte b;
			// 8 characters, 5 bytes
			c1= s.charAt(i++) - 50;
			if (c1 < 0 || c1 >= decodeTable.length || (c1= decodeTable[c1]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			b= (byte) (c1 << 3);
			c2= s.charAt(i++) - 50;
			if (c2 < 0 || c2 >= decodeTable.length || (c2= decodeTable[c2]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			bs[pos++]= (byte) (b | (c2 >> 2));
			b= (byte) ((c2 & 0x03) << 6);
			if (i >= s.length())
				if (b != 0)
					throw new IllegalArgumentException(xorString(EMPTY));
				else
					return bs;
			c3= s.charAt(i++) - 50;
			if (c3 < 0 || c3 >= decodeTable.length || (c3= decodeTable[c3]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			b|= (byte) (c3 << 1);
			c4= s.charAt(i++) - 50;
			if (c4 < 0 || c4 >= decodeTable.length || (c4= decodeTable[c4]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			bs[pos++]= (byte) (b | (c4 >> 4));
			b= (byte) ((c4 & 0x0F) << 4);
			if (i >= s.length())
				if (b != 0)
					throw new IllegalArgumentException(xorString(EMPTY));
				else
					return bs;
			c5= s.charAt(i++) - 50;
			if (c5 < 0 || c5 >= decodeTable.length || (c5= decodeTable[c5]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			bs[pos++]= (byte) (b | (c5 >> 1));
			b= (byte) ((c5 & 0x01) << 7);
			if (i >= s.length())
				if (b != 0)
					throw new IllegalArgumentException(xorString(EMPTY));
				else
					return bs;
			c6= s.charAt(i++) - 50;
			if (c6 < 0 || c6 >= decodeTable.length || (c6= decodeTable[c6]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			b|= (byte) (c6 << 2);
			c7= s.charAt(i++) - 50;
			if (c7 < 0 || c7 >= decodeTable.length || (c7= decodeTable[c7]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			bs[pos++]= (byte) (b | (c7 >> 3));
			b= (byte) ((c7 & 0x07) << 5);
			if (i >= s.length())
				if (b != 0)
					throw new IllegalArgumentException(xorString(EMPTY));
				else
					return bs;
			c8= s.charAt(i++) - 50;
			if (c8 < 0 || c8 >= decodeTable.length || (c8= decodeTable[c8]) == -1)
				throw new IllegalArgumentException(xorString(EMPTY));
			bs[pos++]= (byte) (b | c8);
		}
		return bs;
	}

	// Decodes the XOR-obfuscated strings.
	private static String xorString(String input) {
		char[] chars= input.toCharArray();
		char[] key= {0x1A, 0x7c, 0x03, 0x50, 0x63};
		for (int i= 0; i < chars.length; i++) {
			chars[i] ^= key[i % key.length];
		}
		return new String(chars);
	}
}
