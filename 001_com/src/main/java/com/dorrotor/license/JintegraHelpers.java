/*
 * Static helpers for a license check. A class initializer reads system properties into a debug
 * flag, a path-list delimiter set and a file separator. The path search methods use these to walk
 * a list of directories and probe each candidate file by opening and closing it. Strings used as
 * property keys, resource names and messages all pass through toggleChars before use. register
 * stores a value in both the private registry and Container, and loadPayload deserializes
 * serializedPayload once into Container, keyed by a loaded class name.
 */
package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

class JintegraHelpers {

	protected static final String blankPrefix = "";
	protected static final String blankSuffix = "";
	protected static final String blankDefault = "";
	private static final String blankKey = "";
	/**
	 * Shared map filled by register and read by lookup; as a Hashtable, each single access is
	 * synchronized.
	 */
	private static Hashtable registry;
	protected static String pathDelimiters;
	protected static String fileSeparator;
	protected static byte serializedPayload[] = null;
	/**
	 * Cleared only after a successful deserialization in loadPayload, so a failed attempt is tried
	 * again on the next call.
	 */
	private static boolean payloadPending = true;
	private static boolean debugEnabled = false;

	static {
		registry = new Hashtable();
		pathDelimiters = "";
		fileSeparator = "";
		// If a property read throws, the fields not yet assigned keep their initial values and the
		// debug flag stays false.
		try {
			String i_debugEnabled = System.getProperty(JintegraHelpers
					.toggleChars(""));
			// Debug output is enabled only when the property is present and matches the expected
			// text exactly.
			if (i_debugEnabled != null)
				if (i_debugEnabled
						.equals(JintegraHelpers.toggleChars("")))
					debugEnabled = true;
			// A property that is unset leaves these fields null rather than blank.
			pathDelimiters = System.getProperty(JintegraHelpers
					.toggleChars(""));
			fileSeparator = System.getProperty(JintegraHelpers
					.toggleChars(""));
		} catch (Throwable i_t) {
		}
	}

	/**
	 * Puts the same value under one fixed key in both the local registry and Container, so either
	 * lookup sees it.
	 */
	protected static void register(String i_magic) {
		registry.put(JintegraHelpers.toggleChars(""), i_magic);
		Container.setValue(JintegraHelpers.toggleChars(""), i_magic);
	}

	protected static String lookup(String i_key) {
		return (String) registry.get(i_key);
	}

	/**
	 * Returns silently when the condition holds and otherwise throws an unchecked exception with a
	 * fixed message.
	 */
	protected static void doCheck(boolean i_true) {
		if (i_true)
			return;
		else
			throw new RuntimeException(JintegraHelpers.toggleChars(""));
	}

	// Joins at most the first two tokens of the version string and parses them; 0 if not a number.
	protected static int parseVersion(String i_ver) {
		int i_maj = 0;
		// Only the text before the first space is kept, and then only the text before the first
		// marker; a match at index 0 is ignored because both tests use > 0.
		int i_space = i_ver.indexOf(" ");
		if (i_space > 0)
			i_ver = i_ver.substring(0, i_ver.indexOf(" "));
		int i_min = i_ver.indexOf(JintegraHelpers.toggleChars(""));
		if (i_min > 0)
			i_ver = i_ver.substring(0, i_ver.indexOf(JintegraHelpers
					.toggleChars("")));
		String i_toparse = "";
		StringTokenizer st = new StringTokenizer(i_ver, "");
		int i_taken = 0;
		while (st.hasMoreTokens() && i_taken <= 1) {
			String i_next = st.nextToken();
			i_toparse = i_toparse + i_next;
			i_taken++;
		}
		try {
			// Text that is not a number leaves the result at 0 instead of throwing.
			i_maj = (new Integer(i_toparse)).intValue();
		} catch (NumberFormatException nfe) {
		}
		return i_maj;
	}

	/**
	 * Same as the one-argument form, but appends the caller's detail to the message.
	 */
	protected static void doCheck(boolean i_true, String i_err) {
		if (i_true)
			return;
		else
			throw new RuntimeException(JintegraHelpers.toggleChars("")
					+ i_err);
	}

	protected static String findInstallPath() {
		try {
			String i_installPath = System.getProperty(JintegraHelpers
					.toggleChars(""));
			// An unset or empty property returns null before any file is probed.
			if (null == i_installPath || i_installPath.equals(""))
				return null;
			return findExistingPath(i_installPath);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Cached after the first successful load and shared by getResourceUrl and openResourceStream.
	 */
	static Class resourceClass = null;

	protected static String getResourceUrl() {
		try {
			if (resourceClass == null)
				resourceClass = JintegraHelpers.loadClass(JintegraHelpers
						.toggleChars(""));
		} catch (NoClassDefFoundError e) {
			return null;
		}
		URL installURL = resourceClass.getResource(JintegraHelpers
				.toggleChars(""));
		return installURL.toString();
	}

	/**
	 * Any exception here, including a failing resource lookup or open, makes this return null.
	 */
	protected static InputStream openResourceStream() {
		InputStream lisp;
		try {
			if (resourceClass == null)
				resourceClass = JintegraHelpers.loadClass(JintegraHelpers
						.toggleChars(""));
			URL liurl = resourceClass.getResource(JintegraHelpers
					.toggleChars(""));
			lisp = liurl.openStream();
		} catch (Exception | NoClassDefFoundError e) {
			return null;
		}
		return lisp;
	}

	/**
	 * For each directory in the delimited list, in order, the path is passed through
	 * stripTrailingTag and a fixed file name is appended; the first path that can be opened is
	 * returned, or null if none can.
	 */
	protected static String findExistingPath(String i_lookoutPath) {
		StringTokenizer st = new StringTokenizer(i_lookoutPath, pathDelimiters);
		while (st.hasMoreTokens()) {
			String glPath = st.nextToken();
			glPath = JintegraHelpers.stripTrailingTag(glPath);
			glPath = glPath + JintegraHelpers.fileSeparator
					+ JintegraHelpers.toggleChars("");
			FileInputStream fis;
			try {
				fis = new FileInputStream(glPath);
				fis.close();
			} catch (Exception e) {
				continue;
			}
			return new String("" + glPath);
		}
		return null;
	}

	/**
	 * Returns the directory holding the file, not the file's path. One directory property is tried
	 * first, then a delimited list; for a two-entry list where only the second holds the file, the
	 * second directory is returned.
	 */
	protected static String findFileDirectory(String i_lookoutFile) {
		String lookoutPath = System.getProperty(JintegraHelpers
				.toggleChars(""));

		String theFullPathName = lookoutPath + JintegraHelpers.fileSeparator
				+ i_lookoutFile;
		File f = new File(theFullPathName);
		if (f.exists()) {
			return lookoutPath;
		} else
		{
			lookoutPath = System.getProperty(JintegraHelpers
					.toggleChars(""));
		}
		StringTokenizer st = new StringTokenizer(lookoutPath, pathDelimiters);
		while (st.hasMoreTokens()) {
			String glDir = JintegraHelpers.stripTrailingTag(st.nextToken());
			String glPath = glDir + JintegraHelpers.fileSeparator + i_lookoutFile;
			FileInputStream fis;
			try {
				fis = new FileInputStream(glPath);
				fis.close();
			} catch (Exception e) {
				continue;
			}
			return glDir;
		}
		return null;
	}

	/**
	 * Same search as findFileDirectory but returns the full file path. The first probe uses
	 * File.exists, which also accepts a directory, while list entries must open as a readable
	 * file.
	 */
	protected static String resolveFilePath(String i_lookoutFile) {
		String lookoutPath = System.getProperties().getProperty(JintegraHelpers
				.toggleChars(""))
				+ JintegraHelpers.fileSeparator + i_lookoutFile;
		File f = new File(lookoutPath);
		if (f.exists()) {
			return lookoutPath;
		} else
		{
			lookoutPath = System.getProperties().getProperty(JintegraHelpers
					.toggleChars(""));
		}
		StringTokenizer st = new StringTokenizer(lookoutPath, pathDelimiters);
		while (st.hasMoreTokens()) {
			String glPath = st.nextToken();
			glPath = JintegraHelpers.stripTrailingTag(glPath);
			glPath = glPath + JintegraHelpers.fileSeparator + i_lookoutFile;
			FileInputStream fis;
			try {
				fis = new FileInputStream(glPath);
				fis.close();
			} catch (Exception e) {
				continue;
			}

			return glPath;
		}
		return null;
	}

	protected static String digest(String rawstring) {
		// A fresh digester is built on each call, so no state carries between calls.
		com.dorrotor.license.Acme.Crypto.g digester = new com.dorrotor.license.Acme.Crypto.h();
		digester.d(rawstring);
		return digester.toString();
	}

	static Class payloadClass = null;

	protected static void loadPayload(Object i_instance) {
		// Rejects any caller that is not a LicenseCheck before the payload is touched.
		if (!(i_instance instanceof LicenseCheck))
			throw new LicenseException(JintegraHelpers.toggleChars(""));
		try {
			if (payloadPending) {
				ByteArrayInputStream bias = new ByteArrayInputStream(
						serializedPayload);
				ObjectInputStream ois = new ObjectInputStream(bias);
				Object payload = ois.readObject();
				if (payloadClass == null)
					payloadClass = JintegraHelpers.loadClass(JintegraHelpers
							.toggleChars(""));
				Container.setValue(payloadClass.getName(), payload);
				payloadPending = false;
				ois.close();
			}
		} catch (Throwable t) {
			// Only NoClassDefFoundError, which loadClass raises for a missing class, becomes a
			// LicenseException; any other failure is swallowed and leaves payloadPending true.
			if (t instanceof NoClassDefFoundError)
				throw new LicenseException();
		}
	}

	protected static void logError(Throwable i_t) {
		// Prints the message and stack trace between two banner lines on stderr, and prints
		// nothing unless debug was enabled at class load.
		if (debugEnabled == false)
			return;
		System.err.println(JintegraHelpers.toggleChars(""));
		System.err.println(i_t.getMessage());
		i_t.printStackTrace();
		System.err.println(JintegraHelpers.toggleChars(""));
	}

	// Only when the path ends with the tag: drops the tag and the last path element.
	private static String stripTrailingTag(String i_path) {

		if (i_path.length() > 4) {
			String i_tag = i_path.substring(i_path.length() - 4, i_path
					.length());
			if (i_tag.equals(JintegraHelpers.toggleChars(""))) {
				i_path = i_path.substring(0, i_path.length() - 4);
				// Scans back from the end for the separator and stops before index 1, so a
				// separator at index 0 or 1 is never used and the tag-stripped path comes back
				// whole; with separator /, dir/sub followed by the tag becomes dir.
				for (int i = i_path.length() - 1; i > 1; i--) {
					String i_char = new String("") + i_path.charAt(i);
					if (i_char.equals(JintegraHelpers.fileSeparator)) {
						i_path = i_path.substring(0, i);
						return i_path;
					}
				}
			}
		}
		return i_path;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, which callers catch to return null
	 * or throw LicenseException.
	 */
	static Class loadClass(String i_classname) {
		try {
			return (Class.forName(i_classname));
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	// Decodes an obfuscated string with a repeating five-value XOR key.
	private static String toggleChars(String i_in) {

		char chars[] = i_in.toCharArray();
		int xorby = 0;

		for (int i = 0; i < chars.length; i++) {

			// The key for each char is chosen by its index mod 5, so index 7 uses the same value
			// as index 2; applying the method twice returns the input.
			switch (i % 5) {
			case 0:
				xorby = 93;
				break;
			case 1:
				xorby = 36;
				break;
			case 2:
				xorby = 44;
				break;
			case 3:
				xorby = 63;
				break;
			case 4:
				xorby = 10;
				break;
			}

			chars[i] = (char) (chars[i] ^ xorby);

		}

		return (new String(chars));

	}

}
