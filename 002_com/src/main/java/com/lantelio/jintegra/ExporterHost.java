/*
 * Holds the string bindings (tower id and endpoint string) and security bindings (authentication
 * service, authorization service, principal) of an exporter, filled either by the add methods or
 * by reading a structure from an NdrReader, and written back by write. A network-address binding
 * sets address, which alone drives equals, hashCode, getHost and getPort. rewind and nextAddress
 * share cursor to walk the network-address bindings one at a time. Every binding array has
 * MAX_BINDINGS slots, and the counts mark how many are filled.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

/**
	Holds the string bindings and security bindings read from
	or written as a DUALSTRINGARRAY structure.
*/
@SuppressWarnings("serial")
final class ExporterHost implements Serializable
	{

	/**
	 * Null until a network-address binding is added or read; the port may be appended to it,
	 * unlike the copy kept in stringBindings.
	 */
	private String address;
	private String cachedString; // see toString()

	/**
	 * Index of the binding nextAddress last returned; -1 means before the first.
	 */
	private int cursor;
	/**
	 * -1 means no port is stored; getPort then throws unless the address carries one.
	 */
	private int port; // see setPort()

	// string bindings

	private int stringBindingCount;

	/**
	 * Tower id that marks a string binding as a network address; only these set address or are
	 * returned by nextAddress.
	 */
	static final int NETWORK_ADDRESS_KIND = 7;

	static final int TOWER_KIND_4 = 4;
	static final int TOWER_KIND_8 = 8;
	static final int TOWER_KIND_10 = 10;
	static final int TOWER_KIND_12 = 12;
	static final int TOWER_KIND_13 = 13;
	static final int TOWER_KIND_14 = 14;
	static final int TOWER_KIND_18 = 18;

	private int[] towerIds; // tower id of each string binding
	private String[] stringBindings; // endpoint string (e.g. port, named pipe, etc)

	// security bindings

	private int securityBindingCount;
	private int[] authnServices, authzServices;
	private String[] principals;

	/**
	 * Capacity of each binding array; the reading constructor throws as soon as either count
	 * reaches it.
	 */
	private static final int MAX_BINDINGS = 255;
	static final int MAX_UNSIGNED_SHORT = 65535;

	static final int HASH_PRIME = 31;

	/**
	 * Built on the first call and kept in cachedString, so bindings added afterwards do not show
	 * up in later results.
	 */
	public String toString()
		{
		if (cachedString != null)
			{
			return cachedString;
			}

		cachedString = decryptString("");
		for (int i = 0; i < stringBindingCount; i++)
			{
			if (i != 0)
				{
				cachedString += decryptString("");
				}
			cachedString += decryptString("")
				+ Integer.toHexString(towerIds[i]) + decryptString("")
				+ (stringBindings[i]) + "";
			}
		cachedString += decryptString("");
		for (int i = 0; i < securityBindingCount; i++)
			{
			if (i != 0)
				{
				cachedString += decryptString("");
				}
			cachedString += decryptString("")
				+ Integer.toHexString(authnServices[i]) + decryptString("")
				+ Integer.toHexString(authzServices[i]) + decryptString("")
				+ (principals[i]) + "";
			}
		cachedString += "";
		return cachedString;
		}

	/**
	 * Only address is compared, so hosts with different other bindings are equal when their
	 * network addresses match; null gives false.
	 */
	public boolean equals(Object o)
		{
		ExporterHost other = (ExporterHost)o;
		if (other == null)
			{
			return false;
			}

		return java.util.Objects.equals(address, other.address);
		}

	/**
	 * Hashes only address, matching equals.
	 */
	public int hashCode()
		{
		return java.util.Objects.hashCode(address);
		}

/**
	Sets the cursor to the beginning of the string binding list.
*/
	void rewind()
		{
		// -1 lets the pre-increment in nextAddress start at index 0.
		cursor = -1;
		}

/**
	Returns the host part of the next network address binding or null
	if there are no further network address bindings.
*/
	String nextAddress()
		{
		// The loop runs to the array length rather than stringBindingCount, but unfilled slots
		// keep tower id 0 and never match NETWORK_ADDRESS_KIND.
		for (cursor++; cursor < stringBindings.length; cursor++)
			{
			if (towerIds[cursor] == NETWORK_ADDRESS_KIND)
				{
				String s = stringBindings[cursor];
				int i = s.indexOf("");
				return i == -1 ? s : s.substring(0, i);
				}
			}

		return null;
		}

/**
	Gets the network address, including any port appended to it.
*/
	String getAddress()
		{
		return address;
		}

/**
	Gets the host part of the network address.
*/
	String getHost()
		{
		if (address == null)
			return null;

		int i = address.indexOf("");
		return i == -1 ? address : address.substring(0, i);
		}

/**
	If the port is not specified in the address, this sets the port.
*/
	void setPort(int p)
		{
		// The port is stored even when there is no address yet, so a later addStringBinding can
		// use it.
		port = p;
        if (address == null) return;
		if ((address.indexOf("") == -1) && port != -1)
			address += "" + port + "";
		}

/**
	If the address contains a port, then returns it. Otherwise
	returns the port set by setPort().
*/
	int getPort()
		{
		// address must already be set here, otherwise indexOf fails on null.
		int i = address.indexOf("");
		if (i == -1)
			if (port == -1)
				throw new RuntimeException(decryptString("")+this);
			else
				return port;
		int j = address.indexOf("");
		return Integer.parseInt(address.substring(i + 1, j));
		}

	/**
	 * Starts with no address, no port and empty binding lists.
	 */
	ExporterHost()
		{
		cursor = -1;
		port = -1;
		stringBindingCount = 0;
		towerIds = new int[MAX_BINDINGS];
		stringBindings = new String[MAX_BINDINGS];
		securityBindingCount = 0;
		authnServices = new int[MAX_BINDINGS];
		authzServices = new int[MAX_BINDINGS];
		principals = new String[MAX_BINDINGS];
		}

	/**
	 * No capacity check is made here; the caller keeps the count below MAX_BINDINGS.
	 */
	void addSecurityBinding(int authnSvc, int authzSvc, String principal)
		{
		authnServices[securityBindingCount] = authnSvc;
		authzServices[securityBindingCount] = authzSvc;
		principals[securityBindingCount++] = principal;
		}

	void addStringBinding(int kind, String s)
		{
		// Each network-address binding replaces address, so the last one added wins.
		if (kind == NETWORK_ADDRESS_KIND)
			{
			address = s;
			if ((address.indexOf("") == -1) && port != -1)
				address += "" + port + "";
			}
		// The binding is stored as given, so the appended port never reaches stringBindings or
		// write.
		towerIds[stringBindingCount] = kind;
		stringBindings[stringBindingCount++] = s;
		}

	/**
	 * The header holds an entry count and a security offset, both in two-byte units as the
	 * doubling shows; string bindings are read up to the offset and security bindings up to the
	 * entry count, and each list ends with a zero that is read and dropped.
	 */
	ExporterHost(NdrReader in) throws IOException
		{
		cursor = -1;
		port = -1;
		stringBindingCount = 0;
		towerIds = new int[MAX_BINDINGS];
		stringBindings = new String[MAX_BINDINGS];
		securityBindingCount = 0;
		authnServices = new int[MAX_BINDINGS];
		authzServices = new int[MAX_BINDINGS];
		principals = new String[MAX_BINDINGS];
		in.beginStructure(decryptString(""));
		int numEntries = in.readUnsignedShort(decryptString(""), decryptString(""));
		int securityOffset = in.readUnsignedShort(decryptString(""), decryptString(""));
		// read the string bindings
		int stringLimit = (in.getPosition() + (securityOffset * 2) - 3); // get position before first terminal null of NUL-terminated str array
		int securityLimit = (in.getPosition() + (numEntries * 2) - 2); // get position before the terminal null of the security binding array
		Object s = null;
		// With the position at 4 after the header and securityOffset 10, stringLimit is 4 + 20 - 3
		// = 21, so bindings are read while the position is below 19.
		for (; in.getPosition() < stringLimit - 2; )
			{
			in.beginStructure(decryptString(""));
			towerIds[stringBindingCount] = in.readUnsignedShort(decryptString(""), decryptString(""));
			stringBindings[stringBindingCount] = in.readWideNullTerminated(decryptString(""));
			// Only the first network-address binding becomes address, and cursor is left on it so
			// nextAddress resumes after it.
			if ((towerIds[stringBindingCount] == NETWORK_ADDRESS_KIND) && (address == null))
				{
				cursor = stringBindingCount;
				address = stringBindings[stringBindingCount];
				if ((address.indexOf("") == -1) && port != -1)
					address += "" + port + "";
				}
			stringBindingCount++;
			// Checked after the increment, so the exception comes before any write past the last
			// slot.
			if (stringBindingCount == MAX_BINDINGS)
				throw new RuntimeException(ErrorMessages.TOO_MANY_STRING_BINDINGS);
			in.endStructure();
			}
		// Consumes the zero that closes the string binding list.
		in.readUnsignedShort(decryptString(""), decryptString(""));

		// read the security bindings...

		for (; in.getPosition() < securityLimit - 2; )
			{
			in.beginStructure(decryptString(""));
			authnServices[securityBindingCount] = in.readUnsignedShort(decryptString(""), decryptString(""));
			authzServices[securityBindingCount] = in.readUnsignedShort(decryptString(""), decryptString(""));
			principals[securityBindingCount] = in.readWideNullTerminated(decryptString(""));
			securityBindingCount++;
			if (securityBindingCount == MAX_BINDINGS)
				throw new RuntimeException(ErrorMessages.TOO_MANY_SECURITY_BINDINGS);
			in.endStructure();
			}

		// Consumes the zero that closes the security binding list.
		in.readUnsignedShort(decryptString(""), decryptString(""));
		in.endStructure();
		}

	/**
	 * Counts two-byte units: 4 for the two header shorts and the two list terminators, then per
	 * string binding its tower id, characters and NUL, and per security binding its two service
	 * ids, characters and NUL; one 9-character binding and one 3-character principal give 4 + 11 +
	 * 6 = 21.
	 */
	int computeLength()
		{
		int len = 4;
		for (int i = 0; i < stringBindingCount; i++)
			{
			len += 1 + stringBindings[i].length() + 1;
			}
		for (int i = 0; i < securityBindingCount; i++)
			{
			len += 2 + principals[i].length() + 1;
			}
		return len;
		}

	private int computeStringBindingsLength()
		{
		int len = 0;
		for (int i = 0; i < stringBindingCount; i++)
			{
			len += 1 + stringBindings[i].length() + 1;
			}
		return len + 1; // for the extra NUL at the end
		}

	void write(NdrWriter out) throws IOException
		{
		out.beginStructure(decryptString(""));
		// With no string bindings a single 64-bit zero replaces the header and both lists.
		if (stringBindingCount == 0)
			{
			out.writeLong(0L, decryptString(""), decryptString(""));
			out.endStructure();
			return;
			}
		// The entry count leaves out the two header shorts, matching the reading constructor,
		// which measures from after them.
		out.writeUInt16(computeLength() - 2, decryptString(""), decryptString(""));
		// The security offset covers the string bindings plus their terminator, in the same units.
		out.writeUInt16(computeStringBindingsLength(), decryptString(""), decryptString(""));
		for (int i = 0; i < stringBindingCount; i++)
			{
			out.beginStructure(decryptString(""));
			out.writeUInt16(towerIds[i], decryptString(""), decryptString(""));
			out.writeWString(stringBindings[i] + "",
					decryptString(""));
			out.endStructure();
			}
		out.writeUInt16(0, decryptString(""), decryptString(""));
		for (int i = 0; i < securityBindingCount; i++)
			{
			out.beginStructure(decryptString(""));
			out.writeUInt16(authnServices[i], decryptString(""), decryptString(""));
			out.writeUInt16(authzServices[i], decryptString(""), decryptString(""));
			out.writeWString(principals[i] + "", decryptString(""));
			out.endStructure();
			}
		out.writeUInt16(0, decryptString(""), decryptString(""));
		out.endStructure();
		}

	/**
	 * Each character is XORed with a key chosen by its position modulo 5, so applying it twice
	 * gives back the input.
	 */
	private static String decryptString(final String s)
		{
		char[] chars = s.toCharArray();
		int n = chars.length;
		int i = 0;
		while (true)
			{
			if (n <= i)
				break;
			int j = i;
			char c = chars[j];
			int key;
			switch (i % 5)
				{
				case 0 :
					key = 123;
					break;

				case 1 :
					key = 33;
					break;

				case 2 :
					key = 101;
					break;

				case 3 :
					key = 123;
					break;

				default :
					key = 10;
					break;
				}
			c ^= key;
			chars[j] = c;
			i++;
			}
		return new String(chars);
		}

	}
