package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves the requests of the OXID resolver interface and keeps the ping sets
 * of the clients.
 */
final class PduHandlers {

	private static final Uuid FIXED_UUID = new Uuid(decode(""));

	/**
	 * The localOxid constant is accepted without a warning when resolving an OXID.
	 */
	static final long localOxid = 7021788454466775370L;
	int version = 0x1CBA5;
	static boolean shutdownFlag = false;
	static boolean initFlag = false;
	static PduHandlers instance = new PduHandlers();
	static ObjectExporter oxidRegistry;
	private static ParsedSettings bindings;
	private static Hashtable sets;
	static Uuid randomUuid;
	private static Hashtable objects;

	static {
		TypelibOptions.initialize(-1);

		bindings = new ParsedSettings();

		String[] stringBindings = TypelibOptions.getStringBindings();

		for (int z = 0; z < stringBindings.length; z++) {
			bindings.addStringBinding(7, stringBindings[z]);
		}
		bindings.addSecurityBinding(10, 65535, "");
		bindings.addSecurityBinding(0, 0, "");
		oxidRegistry = new ObjectExporter(bindings);

		sets = new Hashtable();
		randomUuid = new Uuid();

		objects = new Hashtable();

	}

	/**
	 * Returns the bindings set up when this class was loaded.
	 * @return The <code>ParsedSettings</code> holding the bindings.
	 */
	static ParsedSettings getBindings() {
		return bindings;
	}

	/**
	 * Decodes the incoming request and sends back the reply through the
	 * given <code>ServerConnection</code>.
	 * @param serverConnection The connection the reply or the error is sent on.
	 * @param reader The reader holding the request data.
	 * @param opnum The operation number, from 0 to 4.
	 * @param callId The call id passed back with the reply.
	 * @param seqNum The number passed back with the reply.
	 * @param ifaceId The interface id of the request.
	 * @param objId The object uuid of the request.
	 * @param pduFlags The flags of the request.
	 * @param stream The trace stream.
	 */
	void serveRequest(
		ServerConnection serverConnection,
		NdrReader reader,
		int opnum,
		long callId,
		int seqNum,
		Uuid ifaceId,
		Uuid objId,
		int pduFlags,
		java.io.PrintStream stream) {
		try {
			boolean bigEndian = true;
			boolean unicode = true;
			NdrWriter writer = new NdrWriter(bigEndian, stream);

			writer.setUnicode(unicode);

			switch (opnum) {
				case 0 : {
					sendOxidResolution(reader, writer, false);
					break;
				}
				case 1 : {
					handlePing(reader, writer);
					break;
				}
				case 2 : {
					handleSetUpdate(reader, writer);
					break;
				}
				case 3 : {
					// reads an empty request and answers with a zero status
					Log.log(
						2,
						decode(""));
					reader.begin( decode(""));
					reader.end();
					writer.begin( decode(""));
					writer.writeLong( 0L, decode(""), decode(""));
					writer.end();
					break;
				}
				case 4 : {
					sendOxidResolution(reader, writer, true);
					break;
				}
				default : {
					Log.log(
						3,
						ErrorMessages.translate(
							ErrorMessages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED,
							Integer.toString(opnum)));
					throw new ExportException(0x6d1L);
				}

			}

			serverConnection.sendFragments(writer, callId, seqNum, 0L);
		} catch (ExportException e) {
			serverConnection.sendResponse(e, callId, seqNum);
		} catch (IOException e) {
			// ignore
		}
	}

    /**
	 * Writes the number of ping sets and the number of registered objects
	 * to the stream.
     * @param stream The <code>PrintStream</code> used to send the statistics to.
     */
    static void printStats(PrintStream stream) {
        stream.println(decode("") + sets.size());
        stream.println(decode("") + objects.size());
	}

	/**
     * Reads the id of a ping set and pings every entry of that set.
     * Writes 1 if the set is unknown, else 0.
     * @param reader The reader holding the request data.
     * @param writer The writer the reply goes to.
     */
    private void handlePing(NdrReader reader, NdrWriter writer)
		throws IOException {
		reader.begin( decode(""));
		long oxid = reader.readLong(decode(""), decode(""));
		reader.end();
		Log.log(2, decode("") + oxid);
		Vector pingSet = (Vector) sets.get(new Long(oxid));
		writer.begin( decode(""));
		if (pingSet == null) {
			Log.log(
				1,
				ErrorMessages.translate(
					ErrorMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET,
					decode(""),
					Long.toString(oxid)));
			writer.writeLong( 1L, decode(""), decode(""));
			writer.end();
		} else {
			pingOxids(oxid, pingSet);
			writer.writeLong( 0L, decode(""), decode(""));
			writer.end();
		}
	}

	/**
	 * Touches every registered object whose id is in the ping set.
	 * @param oxid The id of the ping set.
	 * @param pingSet The <tt>Vector</tt> of <tt>Long</tt> object ids.
	 */
	private void pingOxids(long oxid, Vector pingSet) {
		for (Enumeration elements =
			pingSet.elements(); elements.hasMoreElements();) {
			Long internalOxid = (Long) elements.nextElement();
				ObjectEntry entry = ObjectExporter.findById(internalOxid);
			if (entry != null) {
				Log.log(3, decode("") + internalOxid + decode("") + entry + "");
				entry.touch();
			}
		}
	}

	/**
	 * Handles an update of a ping set: adds and removes the given ids,
	 * creating the set if needed.
	 * @param reader
	 * @param writer
     * @throws IOException
	 */
	private void handleSetUpdate(NdrReader reader, NdrWriter writer)
		throws IOException {
			ConnectionPointList list = new ConnectionPointList();
		// read the oxids, if any
		list.readEntries(reader);

		long oid = list.getOid();
		Log.log(2, decode("") + oid);
		Vector pingSet = null;

		if (oid == 0) {
			// Assign a unique identifier to this set.
			oid = System.currentTimeMillis();
			pingSet = new Vector();
			Log.log(2,decode("") + oid);
			sets.put(new Long(oid), pingSet);
		} else {
			pingSet = (Vector) sets.get(new Long(oid));
			if (pingSet == null) {
				Log.log(
					1,
					ErrorMessages.translate(
						ErrorMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT,
						decode(""),
						Long.toString(oid)));
				pingSet = new Vector();
				Log.log(2,decode("") + oid);
				sets.put(new Long(oid), pingSet);
			}
		}

		// add those oxids to the list
		Vector add = list.getAdd();
		Vector del = list.getDel();
		Enumeration addx = add.elements();
		while (addx.hasMoreElements()) {
			Object r = addx.nextElement();
			Log.log(3, decode("") + r + decode("") + oid);
			pingSet.addElement(r);
		}

		// ping those oxids
		pingOxids(oid, pingSet);

		// remove those oxids from the list
		// note that one might remove an oxid that has never been added
		// or even that is connected to a different set
		// ignore those cases
		for (Enumeration delenum = del.elements();
			delenum.hasMoreElements();
			) {
			Object removedOxid = delenum.nextElement();

			Log.log(3, decode("") + removedOxid + decode("") + oid);
			pingSet.removeElement(removedOxid);
		}

		list.setOid(oid);
		list.writeRelease(writer, 0L);
	}

	/**
	 * Reads an OXID resolution request and writes back the bindings of
	 * this exporter.
	 * @param reader The <code>NdrReader</code> holding the request data.
	 * @param writer The <code>NdrWriter</code> the reply goes to.
	 * @param unique <code>true</code> if the extra block of two shorts is
	 * written into the reply.
	 * @throws IOException IOException
	 */
	private void sendOxidResolution(
		NdrReader reader,
		NdrWriter writer,
		boolean unique)
		throws IOException {
		String header =
			decode("")
				+ (unique ? "" : "")
				+ decode("");

		reader.begin( header + decode(""));
		long oxid = reader.readLong(decode(""), decode(""));
		int protseqsCount =
			reader.readInt(decode(""), decode(""));
		reader.readPointer(decode(""), decode(""));
		for (int z = 0; z < protseqsCount; z++) {
			reader.readInt(decode(""), decode("") + z + "");
		}
		reader.end();
		writer.begin( header + decode(""));
		long status = 0L;

		long startTime = ObjectExporter.getStartTime();

		if (oxid != startTime && oxid != localOxid) {
			Log.log(
				1,
				ErrorMessages.translate(
					ErrorMessages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID,
					header,
					Long.toHexString(oxid)));
		}
		Log.log(2,
		    header + decode("") + oxid);
		ParsedSettings owner = ObjectExporter.getOwner();
		Log.log(3,header + decode("") + owner);
		writer.writeLong(
			writer.nextPointerId(),
            decode(""),
            decode(""));
		writer.writeLong( (long) (owner.computeLength() - 2),
            decode(""),
            decode(""));
		owner.write(writer);
		writer.writeUuid(
			ObjectExporter.getInstanceUuid(),
			decode(""));
		writer.writeLong( 1L, decode(""), decode(""));
		if(unique) {
			writer.begin(decode(""));
			writer.writeShort(5, decode(""), decode(""));
			writer.writeShort(2, decode(""), decode(""));
			writer.end();
		}
		writer.writeLong( status, decode(""), decode(""));
		writer.end();
	}

	/**
	 * Decodes a String that was XORed with a five-character key.
	 *
	 * @param ciphertext the String to be decoded
	 * @return the decoded plaintext String
	 */
	private static String decode(final String ciphertext) {
		char[] result = ciphertext.toCharArray();
		final int rlen=result.length;

		for (int i = 0; i < rlen; i++) {
			int key;
			switch (i % 5) {
				case 0 :
					key = 96;
					break;
				case 1 :
					key = 55;
					break;
				case 2 :
					key = 114;
					break;
				case 3 :
					key = 116;
					break;
				default :
					key = 83;
					break;
			}
			result[i] = (char) (result[i] ^ key);
		}
		return new String(result);
	}

}
