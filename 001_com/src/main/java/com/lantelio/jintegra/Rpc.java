/*
 * Base for one remote call. invoke asks the subclass's writeBody for the request bytes and splits
 * them into packets no larger than the connection's transmit size. Each packet goes out with an
 * authentication verifier when one is required. invoke then joins the response fragments and
 * passes them to readBody. Subclass bodies begin with writeHeader and readResponse, and setVersion
 * must come first, since writeHeader rejects a major version of 0. Once the in-use check passes,
 * the connection is released however invoke ends.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

abstract class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

	/**
	 * Per-packet header length, set once by the static initializer; invoke adds 16 when an object
	 * UUID is sent.
	 */
	private static int headerSize = 0;
	/**
	 * Boundary that authenticated packets pad header plus stub to; also the padding unit in
	 * writeAuthVerifier.
	 */
	private static int alignment = 16;

	static {
		IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(new HeaderConstantsA());
		headerSize = header.getValue(21) + 8;
	}

	abstract int getOpnum();

	abstract String getOperationName();

	AutomationException getException() { return exception; }

	void setUuid(Uuid u) { uuid = u; }

	void setVersion(int major, int minor) { majorVersion = major; minorVersion = minor; }

	/**
	 * Writes the leading block of every request body: the version pair, two zero longs, the
	 * causality UUID and a zero long. It also starts a causality and keeps its UUID in uuid, which
	 * invoke's cleanup needs in order to end it.
	 */
	final void writeHeader(NdrWriter cdr) throws IOException {
		if (majorVersion == 0) {
			throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
		}
		cdr.begin(decode(""));
		cdr.begin(decode(""));
		cdr.writeShort(majorVersion, decode(""), decode(""));
		cdr.writeShort(minorVersion, decode(""), decode(""));
		cdr.end();
		cdr.writeLong(0L, decode(""), decode(""));
		cdr.writeLong(0L, decode(""), decode(""));
		uuid = CausalityTracker.startCausality(cookie, getOperationName());
		cdr.writeUuid(uuid, decode(""));
		cdr.writeLong(0L, decode(""), decode(""));
		cdr.end();
	}

	/**
	 * Appends padding, then 8 bytes of type, level, pad length, reserved byte and session value,
	 * then a 16-byte verifier whose first byte is 1. Those 8 plus 16 bytes are the 24 that invoke
	 * reserves as authSize.
	 */
	private final void writeAuthVerifier(ConnectionHandler2 connection, NdrWriter cdr) throws IOException {
		// No verifier is written for unauthenticated connections
		if (connection.getAuthentication() instanceof NullAuth) {
			return;
		}
		cdr.setAligned(true);
		cdr.begin(decode(""));
		long sessionId = connection.getAuthValue();

		int before = cdr.getPosition();
		cdr.writePadding(alignment);
		int after = cdr.getPosition();

		cdr.writeByte(BindPdu.AUTH_TYPE_NTLM, decode(""), decode(""));	// auth type
		cdr.writeByte(2, decode(""), decode(""));	// auth level
		// The pad length is however many bytes writePadding added, measured by the positions
		// before and after it.
		cdr.writeByte(after - before, decode(""), decode(""));	// auth pad length
		cdr.writeByte(0, decode(""), decode(""));	// reserved
		cdr.writeLong(sessionId, decode(""), decode(""));	// auth value
		byte[] authBytes = new byte[16];
		authBytes[0] = 1;
		cdr.writeBytes(authBytes, 0, authBytes.length, decode(""));
		cdr.end();
	}

	/**
	 * If the second unsigned int is nonzero, a count and that many elements follow, each aligned
	 * to 8. Only the first element carries its own UUID, and later ones count as the null UUID. An
	 * element whose UUID pair matches an error signature becomes an exception through
	 * readException; other elements are read and dropped.
	 */
	void readResponse(NdrReader cdr) throws IOException {
		// Before any response data exists, only the int range bounds counts and sizes.
		int limit = responseData == null ? Integer.MAX_VALUE : responseData.length;
		cdr.begin(decode(""));
		cdr.readUnsignedInt(decode(""), decode(""));
		if (cdr.readUnsignedInt(decode(""), decode("")) != 0) {
			cdr.begin(decode(""));
			long nbytes = cdr.readUnsignedInt(decode(""), decode(""));
			checkLength(nbytes, limit);
			cdr.readUnsignedInt(decode(""), decode(""));

			for (int i = 0; i < nbytes; i++) {
				cdr.begin(decode(""));
				cdr.align(8);
				Uuid current;
				if (i == 0) {
					current = cdr.readUuid(decode(""), decode(""));
				} else {
					current = ErrorUuids.NULL_UUID;
				}
				long elementSize = cdr.readUnsignedInt(decode(""), decode(""));
				checkLength(elementSize, limit);
				Uuid next = cdr.readUuid(decode(""), decode(""));
				Log.log(3, decode("") + current + decode("") + next);
				if ((current.equals(ErrorUuids.ERR_UUID1) ||
					 current.equals(ErrorUuids.ERR_UUID2) ||
					 current.equals(ErrorUuids.NULL_UUID)) &&
					next.equals(ErrorUuids.ERR_UUID3)) {
					// elementSize already passed checkLength against an int limit, so this cast
					// cannot overflow.
					byte[] ba = new byte[(int) elementSize];
					cdr.readBytes(ba, null);
					readException(cdr, ba);
				} else {
					cdr.readUnsignedInt(decode(""), decode(""));
					byte[] bytes = new byte[(int) elementSize];
					cdr.readBytes(bytes, decode(""));
				}
				cdr.end();
			}
			cdr.align(8);
			cdr.end();
		}
		cdr.end();
	}

	/**
	 * Reads an object reference from the error payload in a separate reader, then skips the rest
	 * of the payload. The reference becomes the exception that getException returns.
	 */
	void readException(NdrReader cdr, byte[] data) throws IOException {
		NdrReader ci = cdr.fromBytes(data);
		ci.setAligned(true);	// enable pointer tracking
		StdObjRef ref = new StdObjRef(false, false, ci);
		ci.readBytes(new byte[data.length - ci.getPosition()], decode("")); // toss remaining wire bytes
		exception = ref.toAutomationException();
	}

	/**
	 * Rejects negative values and values above limit; for example, 300 against a 256-byte response
	 * throws.
	 */
	private static void checkLength(long length, int limit) throws IOException {
		if (length < 0 || length > limit) {
			throw new IOException("Invalid length in response: " + length);
		}
	}

	/**
	 * Subclasses return true to skip waiting for a reply.
	 */
	boolean isOneWay() { return false; }
	byte[] getRequestData() { return requestData; }
	byte[] getResponseData() { return responseData; }

	void invoke(ConnectionHandler2 conn, Uuid objectUuid, long cookie, Uuid interfaceUuid) throws IOException {
		if (!conn.inUse) {
			throw new RuntimeException(Messages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
		}
		try {
			connection = conn;
			this.cookie = cookie;
			conn.selectInterface(interfaceUuid);
			NdrWriter cdr = conn.newOutput();
			// Request occurs after a pointer, so enable pointer tracking
			cdr.setAligned(true);
			cdr.setBaseOffset(objectUuid == null ? 0x18 : 0x28);	// request header size, with room for the object UUID if present
			writeBody(cdr);
			requestData = cdr.getBytes();

			// Stub room per packet: for example, transmit size 1024, header 40 and auth 24 leave
			// 960.
			int maxTransitSize = conn.getMaxTransmitSize();
			int packetHeaderSize = headerSize + (objectUuid == null ? 0 : 16);
			int authSize = conn.getAuthentication() instanceof NullAuth ? 0 : 24;
			int packetDataSize = maxTransitSize - packetHeaderSize - authSize;
			boolean isFragment = true;

			// With authentication, the size is trimmed so header plus stub lands on a boundary: 40
			// + 960 = 1000, 1000 % 16 = 8, leaving 952, and 40 + 952 = 992 is a multiple of 16.
			if (authSize != 0) {
				int headerPlusStub = packetHeaderSize + packetDataSize;
				packetDataSize -= headerPlusStub % alignment;
			}

			long callId = conn.nextCallId();
			Log.log(2, decode("") + getOperationName() + decode("") + callId + decode("") + objectUuid);
			for (int pos = 0; pos < requestData.length; pos += packetDataSize) {
				int dataSize = requestData.length - pos;
				if (dataSize > packetDataSize) {
					dataSize = packetDataSize;
				}
				// The last packet can be shorter, so its padding is recomputed: header 40 plus 30
				// stub bytes gives 70, excess 10, which matches what writeAuthVerifier pads.
				int packetSize = packetHeaderSize + dataSize + authSize;
				if (authSize != 0) {
					int headerPlusStub = packetHeaderSize + dataSize;
				  	int excess = alignment - (headerPlusStub % alignment);
					packetSize += (excess == alignment ? 0 : excess);
				}

				boolean isLast = (requestData.length - pos) <= packetDataSize;
				// A request sent in a single packet is not logged as a fragment
				if (!isFragment || !isLast) {
					if (isFragment) {
						Log.log(3, decode("") + getOperationName() + decode("") + callId);
					} else if (isLast) {
						Log.log(3, decode("") + getOperationName() + decode("") + callId);
					} else {
						Log.log(3, decode("") + getOperationName() + decode("") + callId);
					}
				}
				IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
				// The first-packet bit is set only on the first pass because isFragment is cleared
				// right after. A one-packet request gets both the first and last bits.
				int flags = (isFragment ? header.getValue(24) : 0) |
					(isLast ? header.getValue(25) : 0) |
					(objectUuid != null ? header.getValue(27) : 0);
				isFragment = false;
				PduHeader ph = new PduHeader(header.getValue(0), flags, callId, packetSize, (conn.getAuthentication() instanceof NullAuth) ? 0 : 16);
				cdr = conn.newOutput();	// Reset cdr
				ph.writeTo(cdr);

				// Each packet carries the length of the whole request, not this packet's share.
				cdr.writeLong(requestData.length, decode(""), decode(""));	// Stub size
				cdr.writeShort(conn.getContextId(interfaceUuid), decode(""), decode(""));
				cdr.writeShort(getOpnum(), decode(""), decode(""));
				if (objectUuid != null) {
					cdr.writeUuid(objectUuid, decode(""));
				}

				cdr.writeBytes(requestData, pos, dataSize, null);

				cdr.setAligned(true);
				writeAuthVerifier(conn, cdr);

				conn.send(cdr.getBytes());

				cdr.dumpPdu(cdr.getBytes());
			}

			if (isOneWay()) {
				// A one-way call gets no response
				conn.callComplete(new Long(callId));
				return;
			}

			// Only the first fragment's header is checked. A fault packet becomes an
			// AutomationException with the server's code, and any other unexpected type becomes a
			// RuntimeException.
			Vector fragments = conn.receiveFragments(new Long(callId));
			byte[] frag = (byte[]) fragments.firstElement();
			NdrReader ci = conn.newInput(frag);
			boolean littleEndian = ci.isLittleEndian();
			PduHeader ph = new PduHeader(ci);
			IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
			if (ph.getPacketType() != header.getValue(1)) {
				if (ph.getPacketType() == header.getValue(2)) {
					FaultReader fault = new FaultReader(ci);
					cdr.dumpPdu(frag);
					Object[] args = new Object[] { Long.toString(fault.getErrorCode()), getOperationName(), Long.toString(callId) };
					Log.error(Messages.translate(Messages.RPC_FAULT_RECEIVED, args));
					throw new AutomationException(fault.getErrorCode(), Messages.INVOKE);
				} else {
					Object[] args = new Object[] { getOperationName(), Long.toString(callId), Integer.toString(ph.getPacketType()) };
					Log.error(Messages.translate(Messages.RPC_PROTOCOL_ERROR, args));
					throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESPONSE_BUT_GOT, Integer.toString(ph.getPacketType())));
				}
			}
			Log.log(2, decode("") + getOperationName() + decode("") + callId);
			int respDataLen = (int) ci.readUnsignedInt(decode(""), decode(""));
			ci.readShort(decode(""), decode(""));
			ci.readByte(decode(""), decode(""));    // Cancel count
			ci.readByte(decode(""), decode(""));    // Reserved
			// Bytes in each fragment that are not response data: 24 of header, plus the verifier
			// and an 8-byte trailer when authenticated, so an auth length of 16 gives 48.
			int baseOffset = ph.getAuthLength();
			if (baseOffset != 0) {
				baseOffset += 8;	// Security trailer
			}
			baseOffset += 24;	// Base header size
			// Fragments shorter than baseOffset are rejected before any data is copied; the sum
			// only sizes the buffer.
			int totalLen = 0;
			Enumeration lengths = fragments.elements();
			while (lengths.hasMoreElements()) {
				byte[] f = (byte[]) lengths.nextElement();
				if (f.length < baseOffset) {
					throw new IOException("Invalid fragment length in response: " + f.length);
				}
				totalLen += f.length - baseOffset;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(0, Math.min(respDataLen, totalLen)));
			Enumeration enum2 = fragments.elements();
			while (enum2.hasMoreElements()) {
				frag = (byte[]) enum2.nextElement();
				// Skip the header and drop the trailing auth verifier
				baos.write(frag, 24, frag.length - baseOffset);
		    }
			// Storing responseData also sets the bound that checkLength applies in readResponse.
			responseData = baos.toByteArray();
			cdr.dumpPdu(responseData);
			// The reply is decoded in the byte order of the first fragment.
			ci = conn.newResponseInput(responseData, littleEndian);
			ci.setAligned(true);
			readBody(ci);
		} finally {
			// In case exception thrown did not reach end of causality
			if (cookie != 0L && uuid != null) {
				CausalityTracker.endCausality(cookie, getOperationName(), uuid);
			}
			ConnectionHandler2.release(conn);
		}
	}

	/**
	 * Set by writeHeader; when it is non-null and cookie is nonzero, invoke's cleanup ends the
	 * causality.
	 */
	Uuid uuid = null;

	abstract void writeBody(NdrWriter out) throws IOException;

	abstract void readBody(NdrReader in) throws IOException;

	// Reverses the XOR encoding of string literals
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		for (int i = 0; i < length; i++) {
			int key;
			// The key cycles through five values by character position, and XOR with the same key
			// restores the input.
			switch (i % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 75;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}

	ConnectionHandler2 connection;
	/**
	 * Supplied to invoke; writeHeader starts a causality under it.
	 */
	long cookie;
	private byte[] requestData, responseData;
	/**
	 * Set by readException when the reply holds an error object.
	 */
	AutomationException exception;

	/**
	 * A major version of 0 means unset, and writeHeader refuses to run until setVersion changes
	 * it.
	 */
	int majorVersion = 0, minorVersion = 0;


}
