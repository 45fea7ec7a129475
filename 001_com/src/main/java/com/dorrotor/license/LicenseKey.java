package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.f;
import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A single license key. Can be used for both validation and parsing.
 * <p>
 * The key holds 13 bytes, encrypted with a shared secret and written out as
 * text of 5 bits per character:
 * <ul>
 * <li>Text: 7 characters of 5 bits each (35 bits)
 * <li>Random nonce: 13 bits
 * <li>Time in minutes since the reference date: 24 bits (3 bytes)
 * <li>Checksum of the first 9 bytes: 32 bits (4 bytes)
 * </ul>
 * 
 * New keys are made via {@link #create} or {@link #createAt}.
 */
public class LicenseKey {
	private String key;
	private String secret;

	private String signature;
	private Date expiry;
	private int nonce;

	// ---------------------------------------------------------------
	/**
	 * Constructor. Checks the key against the secret and, if it is valid,
	 * parses its fields.
	 * 
	 * @param key
	 *            the key string
	 * @param secret
	 *            the shared secret
	 */
	public LicenseKey(String key, String secret) throws Exception {
		this.key = key;
		this.secret = secret;
		this.signature = null;
		this.expiry = null;
		this.nonce = -1;
		if (isValid()) {
			parseFields();
		}
	}

	// ---------------------------------------------------------------
	/**
	 * Creates an empty key.
	 */
	public LicenseKey() {
		this.key = null;
		this.secret = null;
		this.signature = null;
		this.expiry = null;
		this.nonce = -1;
	}

	// ---------------------------------------------------------------
	/**
	 * Creates a new key, based on the current time.
	 * 
	 * @param ciphered
	 *            The text to place in the key.
	 * @param secret
	 *            The shared secret
	 * @return the newly created key
	 */
	static public LicenseKey create(String ciphered, String secret) throws Exception {
		return createAt(ciphered, new Date(), secret);
	}

	// ---------------------------------------------------------------
	/**
	 * Creates a new key at the specified time.
	 * 
	 * @param ciphered
	 *            The text to place in the key. Only its first 7 characters
	 *            are used, and shorter text is padded with spaces. Lower case
	 *            characters are converted to upper case, and any character
	 *            other than A-Z and space is replaced by <tt>_</tt>.
	 * @param time
	 *            the time stored in the key
	 * @param secret
	 *            The shared secret
	 * @return the newly created key
	 */
	static public LicenseKey createAt(String ciphered, Date time, String secret) throws Exception {
		byte[] keybuf = new byte[13];
		int index = 0;

		// Replace every character other than A-Z and space with '_'
		String sciphered = ciphered.toUpperCase();
		byte[] ciphbuf = sciphered.getBytes();
		for (int j = 0; j < sciphered.length(); j++) {
			byte ch = ciphbuf[j];
			if ((ch < 'A' && ch != ' ') || ch > 'Z') {
				ciphbuf[j] = '_';
			}
		}
		sciphered = new String(ciphbuf);
		// Pad with spaces at the end of the 7 character buffer
		if (sciphered.length() < 7) {
			String s = sciphered;
			for (int i = 0; i < 7 - sciphered.length(); i++) {
				s += " ";
			}
			sciphered = s;
		}
		// Pack the buffer into 5 bytes
		byte[] tmp = new byte[5];
		packText(sciphered, tmp, 7);
		// Place the text in the key buffer
		for (int j = 0; j < tmp.length; j++) {
			keybuf[index++] = tmp[j];
		}

		// 13-bit random nonce. Its top 5 bits share the last byte of the
		// packed text
		int rand = ((int) (Math.random() * 100000)) % 8192;
		keybuf[(index - 1)] = ((byte) (keybuf[(index - 1)] | rand >> 8));
		keybuf[(index++)] = ((byte) rand);

		// Number of minutes between the reference date and the given time
		int minutes = (int) ((time.getTime() - new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime()) / 1000L / 60L);
		// Place the minutes into the key array
		for (int i = 0; i < 3; i++) {
			keybuf[index++] = ((byte) (minutes >> (2 - i) * 8));
		}

		// Generate the checksum of the first 9 bytes
		i msg = new i();
		msg.d(keybuf, 0, 9);

		// Append the checksum
		for (int i = 0; i < 4; i++) {
			keybuf[(index++)] = msg.d()[i];
		}

		// Encrypt the whole buffer with the shared secret
		byte[] cipher = new byte[13];
		f cipq = new f(secret);
		cipq.c(keybuf, 0, cipher, 0, 13);

		String s = encodeKey(cipher);

		// Create the new license key
		return new LicenseKey(s, secret);
	}

	// ---------------------------------------------------------------
	private void parseFields() throws Exception {
		if (!isValid()) {
			throw new IllegalArgumentException(xorString("") + this.key + xorString(""));
		}
		byte[] cipher = decodeKey(this.key);
		byte[] keybuf = new byte[13];
		f cipq = new f(this.secret);
		cipq.d(cipher, 0, keybuf, 0, 13);

		int kptr = 0;

		byte[] csrbuf = new byte[5];
		for (int k = 0; k < 5; k++) {
			csrbuf[k] = keybuf[(kptr++)];
		}

		csrbuf[4] &= 224;
		this.signature = unpackText(csrbuf, 7);

		// The nonce starts in the last byte of the packed text
		this.nonce = (keybuf[(kptr - 1)] << 8 & 0x1FFF | keybuf[(kptr++)] & 0xFF);

		int minutes = 0;
		for (int i = 0; i < 3; i++) {
			minutes |= (keybuf[(kptr++)] & 0xFF) << (2 - i) * 8;
		}
		this.expiry = new Date(new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime() + minutes * 60L * 1000L);
	}

	// ---------------------------------------------------------------
	/**
	 * Decrypts the key with the secret and compares the stored checksum with
	 * the checksum of the first 9 bytes.
	 */
	public boolean isValid() throws Exception {

		byte[] cipher = new byte[13];
		byte[] keybuf = decodeKey(this.key);
		f cipq = new f(this.secret);
		cipq.d(keybuf, 0, cipher, 0, 13);

		int encchksum = 0;
		for (int k = 0; k < 4; k++) {
			encchksum |= (cipher[(9 + k)] & 0xFF) << (3 - k) * 8;
		}

		i sig = new i();
		sig.d(cipher, 0, 9);
		int actchksum = 0;
		for (int i = 0; i < 4; i++) {
			actchksum |= (sig.d()[i] & 0xFF) << (3 - i) * 8;
		}

		return actchksum == encchksum;
	}

	// ---------------------------------------------------------------
	/**
	 * Packs length characters from input string into an array of bytes. Every
	 * character is represented by 5 bits. 8 characters takes 40 bits (5 bytes)
	 * 
	 * @param str
	 *            the input string. A space becomes 26, every other character
	 *            is taken relative to <tt>A</tt>.
	 * @param bytes
	 *            the destination byte array.
	 * @param length
	 *            the number of characters to push into the byte array
	 * @return the bit offset within the last byte written
	 */
	static private int packText(String str, byte[] bytes, int length) {
		// Convert the string to a bytes-array
		byte[] str8 = str.getBytes();
		int spare = 0;
		byte dat = 0;
		// for each byte in the input byte array
		for (int i = spare = dat = 0; i < length; i++) {
			if (str8[i] == 32)
				dat = 26;
			else
				dat = (byte) (str8[i] - 65);

			if (spare % 8 <= 3) {
				bytes[(spare / 8)] = ((byte) (bytes[(spare / 8)] | dat << 3 - spare % 8));
			} else {
				bytes[(spare / 8)] = ((byte) (bytes[(spare / 8)] | dat >> spare % 8 - 3));
				bytes[(spare / 8 + 1)] = ((byte) (dat << 11 - spare % 8));
			}
			spare += 5;
		}
		return spare % 8;
	}

	// ---------------------------------------------------------------
	/**
	 * Unpacks bytes back into characters. Prefer big endian for bytes
	 * 
	 * @param input
	 *            the input byte buffer
	 * @param length
	 *            the number of characters to unpack.
	 * @return the string representation of the unpacked bytes.
	 */
	static private String unpackText(byte[] input, int length) {
		// Create a byte-array of the desired length
		byte[] bytes = new byte[length];

		byte val = 0;
		for (int j = 0, spare = 0; j < bytes.length; j++) {
			// Pick the relevant bits
			if (spare % 8 <= 3)
				val = (byte) (input[(spare / 8)] >>> 3 - spare % 8 & 0x1F);
			else val = (byte) ((input[(spare / 8)] & 255 >>> spare % 8) << spare % 8 - 3 | ((spare / 8 + 1 >= input.length ? 0 : input[(spare / 8 + 1)]) & 0xFF) >>> 11 - spare % 8);
			bytes[j] = ((byte) (65 + val));
			if (bytes[j] == '[') bytes[j] = 32;
			spare += 5;
		}

		return new String(bytes);
	}

	// ---------------------------------------------------------------
	/**
	 * Returns the key string
	 */
	public String toString() {
		return this.key;
	}

	// ---------------------------------------------------------------
	/**
	 * Returns the signature part of the key
	 */
	public String getSignature() {
		return this.signature;
	}

	// ---------------------------------------------------------------
	/**
	 * Returns the <em>unique</em> nonce part of the key
	 */
	public int getNonce() {
		return this.nonce;
	}

	// ---------------------------------------------------------------
	/**
	 * Returns the expiry date of the key
	 */
	public Date getExpiry() {
		return this.expiry;
	}

	private static String encodeKey(byte[] inputBuffer) {

		StringBuffer result;

		int decodedLength = inputBuffer.length;

		// Allocate result. Every 5 input bits become one character.
		result = new StringBuffer((decodedLength * 8 + 4) / 5);

		// Every 5 input bytes become 8 characters; a short last group ends
		// with the bits left over
		int bytesProcessed = 0;
		while (bytesProcessed < inputBuffer.length) {
			int current = inputBuffer[(bytesProcessed++)] & 0xFF;
			result.append(xorString("").charAt(current >> 3));
			int encodedVal = (current & 7) << 2;
			if (bytesProcessed >= inputBuffer.length) {
				result.append(xorString("").charAt(encodedVal));
				break;
			}

			current = inputBuffer[(bytesProcessed++)] & 0xFF;
			result.append(xorString("").charAt(encodedVal | current >> 6));
			result.append(xorString("").charAt(current >> 1 & 0x1F));
			encodedVal = (current & 1) << 4;
			if (bytesProcessed >= inputBuffer.length) {
				result.append(xorString("").charAt(encodedVal));
				break;
			}

			current = inputBuffer[(bytesProcessed++)] & 0xFF;
			result.append(xorString("").charAt(encodedVal | current >> 4));
			encodedVal = (current & 0xF) << 1;
			if (bytesProcessed >= inputBuffer.length) {
				result.append(xorString("").charAt(encodedVal));
				break;
			}

			current = inputBuffer[(bytesProcessed++)] & 0xFF;
			result.append(xorString("").charAt(encodedVal | current >> 7));
			result.append(xorString("").charAt(current >> 2 & 0x1F));
			encodedVal = (current & 3) << 3;
			if (bytesProcessed >= inputBuffer.length) {
				result.append(xorString("").charAt(encodedVal));
				break;
			}

			current = inputBuffer[(bytesProcessed++)] & 0xFF;
			result.append(xorString("").charAt(encodedVal | current >> 5));
			result.append(xorString("").charAt(current & 0x1F));
		}
		return result.toString();
	}

	private static byte[] decodeKey(String input) throws IllegalArgumentException {
		if (input.length() % 8 == 1 || input.length() % 8 == 3 || input.length() % 8 == 6) {
			throw new IllegalArgumentException(xorString(""));
		}

		// Allocate output buffer
		byte[] out = new byte[input.length() * 5 / 8];
		int tempBits = 0;
		int offset = 0;

		// Every 8 characters become 5 bytes
		for (int i = 0; i < input.length();) {
			byte value = -1;
			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			tempBits = (byte) (value << 3);
			i++;

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			out[(offset++)] = ((byte) (tempBits | value >> 2));
			tempBits = (byte) ((value & 0x3) << 6);
			i++;
			if (i >= input.length()) {
				if (tempBits != 0)
					throw new IllegalArgumentException(xorString(""));
				return out;
			}

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			tempBits = (byte) (tempBits | (byte) (value << 1));
			i++;

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			out[(offset++)] = ((byte) (tempBits | value >> 4));
			tempBits = (byte) ((value & 0xF) << 4);
			i++;
			if (i >= input.length()) {
				if (tempBits != 0)
					throw new IllegalArgumentException(xorString(""));
				return out;
			}

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			out[(offset++)] = ((byte) (tempBits | value >> 1));
			tempBits = (byte) ((value & 0x1) << 7);
			i++;
			if (i >= input.length()) {
				if (tempBits != 0)
					throw new IllegalArgumentException(xorString(""));
				return out;
			}

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			tempBits = (byte) (tempBits | (byte) (value << 2));
			i++;

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			out[(offset++)] = ((byte) (tempBits | value >> 3));
			tempBits = (byte) ((value & 0x7) << 5);
			i++;
			if (i >= input.length()) {
				if (tempBits != 0)
					throw new IllegalArgumentException(xorString(""));
				return out;
			}

			if (input.charAt(i) - '2' >= 0 && input.charAt(i) - '2' < DECODE_TABLE.length) {
				value = DECODE_TABLE[(input.charAt(i) - '2')];
			} else {
				throw new IllegalArgumentException(xorString(""));
			}

			if (value == -1) {
				throw new IllegalArgumentException(xorString(""));
			}

			out[(offset++)] = ((byte) (tempBits | value));
			i++;
		}

		return out;
	}

	private static final byte[] DECODE_TABLE = { 26, 27, 28, 29, 30, 31, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };

	private static final String EMPTY = "";

	private static String xorString(String input) {
		char[] chars = input.toCharArray();
		for (int j = 0, n = chars.length; j < n; ++j) {
			int key;
			switch (j % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 35;
				break;
			case 3:
				key = 45;
				break;
			default:
				key = 55;
				break;
			}
			chars[j] ^= key;
		}
		return new String(chars);
	}
}
