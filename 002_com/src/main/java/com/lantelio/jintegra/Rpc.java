/*
 * Runs one remote call over a ConnectionHandler2, with subclasses supplying the call type,
 * operation name and body encoding and decoding. invoke has writeBody fill a buffer into
 * requestData, then sends it in fragments sized from the handler's maximum fragment length minus
 * header and auth overhead, each with a PduHeader and an optional auth trailer from writeAuth.
 * Unless the call is batched, it waits for response fragments, checks the packet type, joins the
 * fragment bodies into responseData and passes them to readBody. readBindAck and readError turn an
 * error block in a bind acknowledgement into the AutomationException kept in error. The finally
 * block of invoke always releases the handler and ends the context that writeBind may begin.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

abstract class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
	/**
	 * Fixed header bytes for every fragment, set once in the static block below to 8 plus header
	 * value 21; invoke adds 16 when an object uuid is sent.
	 */
	private static int baseHeaderSize = 0;
	/**
	 * Boundary that the auth trailer and the fragment split are padded to.
	 */
	private static int alignment = 16;

	static {
		final IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(new RpcHeaderProvider());
		baseHeaderSize = 8 + header.getValue(21);
	}

	/**
	 * Both hold the bytes of the most recent invoke and stay null until it gets that far.
	 */
	private byte[] requestData;
	private byte[] responseData;
	/**
	 * Set only by readError; stays null when no error block was parsed.
	 */
	AutomationException error;

	// these are the values that must be set by the subclass
	abstract int getCallType();

	abstract String getOperationName();

	/**
	 * Context uuid that writeBind fills from ContextProvider.begin; invoke's finally ends the
	 * context only when this field is non-null and the handle is nonzero.
	 */
	Uuid uuid = null;
	int majorVersion = 0;
	int minorVersion = 0;
	/**
	 * Both are assigned at the start of invoke, so writeBind, which reads handle, has to run from
	 * inside invoke through writeBody.
	 */
	long handle;
	ConnectionHandler2 connection;

	AutomationException getError() {
		return error;
	}

	void setUuid(final Uuid uuid) {
		this.uuid = uuid;
	}

	void setVersion(final int majorVersion, final int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	// writes the COM version followed by the context uuid for this call
	final void writeBind(final NdrWriter writer) throws java.io.IOException {
		// A zero major version means setVersion was never called, so the bind is refused outright.
		if(majorVersion == 0) throw new RuntimeException(ErrorMessages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
		final String d = "";

		writer.writeString(decryptString(d));
		writer.writeString(decryptString(d));
		writer.writeUInt16(majorVersion, decryptString(d), decryptString(d));
		writer.writeUInt16(minorVersion, decryptString(d), decryptString(d));
		writer.finish();

		writer.writeLong(0, decryptString(d), decryptString(d));
		writer.writeLong(0, decryptString(d), decryptString(d));
		// The context begins here with the handle and operation name; its uuid is stored in the
		// field so invoke's finally can end it.
		uuid = ContextProvider.begin(handle, getOperationName());
		writer.writeUuid(uuid, decryptString(d));
		writer.writeLong(0, decryptString(d), decryptString(d));
		writer.finish();
	}

	private final void writeAuth(final ConnectionHandler2 handler, final NdrWriter writer) throws java.io.IOException {
		final String d = "";

		// With NullAuth no trailer is written, which matches invoke counting zero auth bytes for
		// that case.
		if(handler.getAuthentication() instanceof NullAuth) return; // Don't auth for null layer

		writer.setAligned(true);

		writer.writeString(decryptString(d));

		final long authContext = handler.getAuthContext();
		final int headerPos = writer.position();
		// pad up to the alignment boundary; the pad length goes into the trailer
		writer.align(alignment);
		// Bytes the align call added; for example, a position of 52 pads to 64 and records 12.
		final int authBodyLength = writer.position() - headerPos;
		writer.writeUInt8(10, decryptString(d), decryptString(d));
		writer.writeUInt8(2, decryptString(d), decryptString(d));
		writer.writeUInt8(authBodyLength, decryptString(d), decryptString(d));
		writer.writeUInt8(0, decryptString(d), decryptString(d));
		writer.writeLong(authContext, decryptString(d), decryptString(d)); // Auth context

		// Fixed 16-byte signature with only its first byte set to 1, the same 16 invoke passes to
		// PduHeader as the auth length.
		final byte[] signature = new byte[16];
		signature[0] = 1;
		writer.writeBytes(signature, 0, 16, decryptString(d));

		writer.finish();
	}

	void readBindAck(final NdrReader reader) throws java.io.IOException {
		reader.readTag(decryptString(""));
		reader.readUnsignedInt(decryptString(""), decryptString(""));
		// A zero value here means no result list, so only the final finish runs.
		if(reader.readUnsignedInt(decryptString(""), decryptString("")) != 0L) {
			reader.readTag(decryptString(""));
			final long length = reader.readUnsignedInt(decryptString(""), decryptString(""));
			reader.readUnsignedInt(decryptString(""), decryptString(""));
			for(int i = 0; i < length; i++) {
				reader.readTag(decryptString(""));
				reader.align(8);
				final Uuid transferSyntax;
				// Only the first entry carries its own transfer syntax; later ones compare as
				// NULL_UUID.
				if(i == 0) transferSyntax = reader.readUuid(decryptString(""), decryptString(""));
				else transferSyntax = InterfaceRegistry.NULL_UUID;
				final long numPdus = reader.readUnsignedInt(decryptString(""), decryptString(""));

				final Uuid interfaceId = reader.readUuid(decryptString(""), decryptString(""));
				Log.log(3, new StringBuffer(decryptString("")).append(transferSyntax).append(decryptString("")).append(interfaceId).toString());
				// An entry with one of these syntaxes and ERR_UUID3 as interface holds an error
				// object, which is parsed rather than skipped.
				if((transferSyntax.equals(InterfaceRegistry.ERR_UUID1) || transferSyntax.equals(InterfaceRegistry.ERR_UUID2) || transferSyntax.equals(InterfaceRegistry.NULL_UUID)) && interfaceId.equals(InterfaceRegistry.ERR_UUID3)) {
					final byte[] errorPdu = readBlock(reader, numPdus, null);
					readError(reader, errorPdu);
				}
				else {
					reader.readUnsignedInt(decryptString(""), decryptString(""));
					readBlock(reader, numPdus, decryptString(""));
				}
				reader.finish();
			}
			reader.align(8);
			reader.finish();
		}
		reader.finish();
	}

	// reads a block of the given length in pieces, so that the buffer only grows with the data present
	private static byte[] readBlock(final NdrReader reader, final long length, final String name) throws java.io.IOException {
		// Lengths outside the int range are rejected before any buffer is made; zero gives an
		// empty array.
		if(length < 0L || length > Integer.MAX_VALUE) throw new java.io.IOException("Block length out of range: " + length);
		final int chunkSize = (int)Math.min(length, 4096L);
		final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		long remaining = length;
		// Reads at most 4096 bytes at a time, so a length of 10000 is read as 4096, 4096 and 1808,
		// and memory grows only as data arrives.
		while(remaining > 0L) {
			final byte[] part = new byte[(int)Math.min(remaining, (long)chunkSize)];
			reader.readBytes(part, name);
			out.write(part, 0, part.length);
			remaining -= part.length;
		}
		return out.toByteArray();
	}

	void readError(final NdrReader reader, final byte[] errorPdu) throws java.io.IOException {
		final NdrReader errorReader = reader.subReader(errorPdu);
		errorReader.setAligned(true);
		final StdObjRef objRef = new StdObjRef(false, false, errorReader);
		// Consumes whatever follows the object reference so the error block is read to its end.
		errorReader.readBytes(new byte[errorPdu.length - errorReader.position()], decryptString(""));
		error = objRef.getAutomationException();
	}

	boolean isBatched() {
		// An override returning true makes invoke hand the response to skipResponse and return
		// before readBody.
		return false;
	}

	// invoke does writeBody then readBody

	byte[] getRequestData() {
		return requestData;
	}

	byte[] getResponseData() {
		return responseData;
	}

	// Note, throws both IOException and AutomationException
	void invoke(final ConnectionHandler2 handler, final Uuid uuid, final long handle, final Uuid transferSyntax) throws java.io.IOException {
		// The handler must be marked in use first; the finally below releases it even when later
		// steps throw.
		if(!handler.inUse) throw new RuntimeException(ErrorMessages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);

		try {
			this.connection = handler;
			this.handle = handle;

			handler.ensureContext(transferSyntax);

			NdrWriter writer = handler.createWriter();
			writer.setAligned(true);
			// Room for the fixed request header, 16 bytes more when an object uuid is sent.
			writer.reserve(uuid == null ? 24 : 40);
			writeBody(writer);
			requestData = writer.getBytes();
			final Vector fragList = new Vector();
			final int maxLength = handler.getMaxFragmentLength();
			boolean firstFrag = true;

			final int overhead = baseHeaderSize + (uuid == null ? 0 : 16);
			final int authSize = handler.getAuthentication() instanceof NullAuth ? 0 : 24;
			// With auth, the segment is cut down so segment plus overhead ends on the alignment;
			// for example, 5840 max, 24 overhead and 24 auth give 5792, less (5792+24)%16 = 8, so
			// 5784.
			int maxSegment = maxLength - overhead - authSize;

			if(authSize != 0) {
				maxSegment -= (maxSegment + overhead) % alignment;
			}
			final long causalityId = handler.getCallId();
			Log.log(2, new StringBuffer(decryptString("")).append(getOperationName()).append(decryptString("")).append(causalityId).append(decryptString("")).append(uuid).toString());
			int offset = 0;
			// send the request in fragments of at most maxSegment bytes
			while(offset < requestData.length) {
				final int fragmentSize = requestData.length - offset;
				final int messageSize = fragmentSize > maxSegment ? maxSegment : fragmentSize;
				int calculatedSize = messageSize + overhead + authSize;
				if(authSize != 0) {
					// Pad that brings segment plus overhead up to the boundary, zero when already
					// aligned; a 100-byte segment with 24 overhead gets 4, so the size is
					// 100+24+24+4 = 152.
					final int authPad2 = alignment - (messageSize + overhead) % alignment;
					calculatedSize += authPad2 == alignment ? 0 : authPad2;
				}
				// A single fragment is both first and last, so none of the three fragment logs run
				// for it.
				final boolean lastFragment = fragmentSize <= maxSegment;
				if(!firstFrag || !lastFragment) {
					if(firstFrag) {
						Log.log(3, new StringBuffer(decryptString("")).append(getOperationName()).append(decryptString("")).append(causalityId).toString());
					}
					else if(lastFragment) {
						Log.log(3, new StringBuffer(decryptString("")).append(getOperationName()).append(decryptString("")).append(causalityId).toString());
					}
					else {
						Log.log(3, new StringBuffer(decryptString("")).append(getOperationName()).append(decryptString("")).append(causalityId).toString());
					}
				}
				int calculatedFlags = 0;
				final IRpcCommonHeader commonHeader = (IRpcCommonHeader)InternalInstanciator.getObj(this);
				// Flags come from the common header values: first, last and object-uuid present.
				if(firstFrag) calculatedFlags |= commonHeader.getValue(24);
				if(lastFragment) calculatedFlags |= commonHeader.getValue(25);
				if(uuid != null) calculatedFlags |= commonHeader.getValue(27);
				firstFrag = false;
				PduHeader pdu = new PduHeader(commonHeader.getValue(0), calculatedFlags, causalityId, calculatedSize, handler.getAuthentication() instanceof NullAuth ? 0 : 16);
				writer = handler.createWriter();
				pdu.writeTo(writer);
				writer.writeLong(requestData.length, decryptString(""), decryptString(""));
				final int contextId = handler.contextIdFor(transferSyntax);
				writer.writeUInt16(contextId, decryptString(""), decryptString(""));
				writer.writeUInt16(getCallType(), decryptString(""), decryptString(""));
				if(uuid != null) writer.writeUuid(uuid, decryptString(""));
				// Each fragment repeats the full request length, context id and call type, then
				// carries its slice of requestData.
				writer.writeBytes(requestData, offset, messageSize, null);
				offset += messageSize;
				writer.setAligned(true);
				writeAuth(handler, writer);
				handler.send(writer.getBytes());
				writer.writeRawBytes(writer.getBytes());
			}
			if(isBatched()) {
				handler.skipResponse(new Long(causalityId));
				return;
			}
			final Vector localResponseFragList = handler.waitForResponse(new Long(causalityId));
			byte[] responseSegment = (byte[])localResponseFragList.firstElement();
			final NdrReader localReader = handler.createReader(responseSegment);
			final boolean authPresent = localReader.readAuthFlag();
			final PduHeader pdu = new PduHeader(localReader);
			final IRpcCommonHeader commonHeader = (IRpcCommonHeader)InternalInstanciator.getObj(this);
			// Only the expected response type continues; a fault becomes an AutomationException
			// with the fault's ref id, and any other type becomes a RuntimeException.
			if(pdu.getPacketType() != commonHeader.getValue(1)) {
				if(pdu.getPacketType() == commonHeader.getValue(2)) {
					final ExportException exportException = new ExportException(localReader);
					writer.writeRawBytes(responseSegment);
					final Object[] args = {Long.toString(exportException.getRefId()), getOperationName(), Long.toString(causalityId)};
					Log.error(ErrorMessages.translate(ErrorMessages.RPC_FAULT_RECEIVED, args));
					throw new AutomationException(exportException.getRefId(), ErrorMessages.INVOKE);
				}
				final Object[] args = {getOperationName(), Long.toString(causalityId), Integer.toString(pdu.getPacketType())};
				Log.error(ErrorMessages.translate(ErrorMessages.RPC_PROTOCOL_ERROR, args));
				throw new RuntimeException(ErrorMessages.translate(ErrorMessages.EXPECTED_RESPONSE_BUT_GOT, Integer.toString(pdu.getPacketType())));
			}
			Log.log(2, new StringBuffer(decryptString("")).append(getOperationName()).append(decryptString("")).append(causalityId).toString());
			final int responseLength = (int)localReader.readUnsignedInt(decryptString(""), decryptString(""));
			localReader.readUnsignedShort(decryptString(""), decryptString(""));
			localReader.readUnsignedByte(decryptString(""), decryptString(""));
			localReader.readUnsignedByte(decryptString(""), decryptString(""));
			// Bytes per fragment outside the body: the 24-byte header plus, when auth is present,
			// its length and 8 more; for example, auth length 16 gives 48.
			int headerLength = pdu.getAuthLength();
			if(headerLength != 0) headerLength += 8;
			headerLength += 24;

			// collapse the response fragments to a byte[]
			int available = 0;
			// Totals the body bytes so a fragment shorter than its header fails early.
			final Enumeration sizes = localResponseFragList.elements();
			while(sizes.hasMoreElements()) {
				final byte[] segment = (byte[])sizes.nextElement();
				if(segment.length < headerLength) throw new java.io.IOException("Response fragment shorter than its header: " + segment.length);
				available += segment.length - headerLength;
			}
			// The length field sizes the buffer only if it fits within the bytes actually
			// received.
			final ByteArrayOutputStream namedContextListLength = new ByteArrayOutputStream(responseLength >= 0 && responseLength <= available ? responseLength : available);
			final Enumeration entries = localResponseFragList.elements();
			while(entries.hasMoreElements()) {
				responseSegment = (byte[])entries.nextElement();
				// Copies from offset 24 and drops the trailing auth; a 200-byte fragment with a
				// 48-byte header adds 152 bytes.
				namedContextListLength.write(responseSegment, 24, responseSegment.length - headerLength);
			}
			responseData = namedContextListLength.toByteArray();
			writer.writeRawBytes(responseData);

			final NdrReader headerReader = handler.createBodyReader(responseData, authPresent);
			headerReader.setAligned(true);
			readBody(headerReader);
		}
		finally {
			// Uses the handle argument and the context uuid field, so a call that never began a
			// context ends nothing.
			if(handle != 0L && this.uuid != null) ContextProvider.end(handle, getOperationName(), this.uuid);
			ConnectionHandler2.release(handler);
		}
	}

	abstract void writeBody(NdrWriter writer) throws java.io.IOException; // subclass writes out bytes

	abstract void readBody(NdrReader reader) throws java.io.IOException; // subclass reads bytes

	// decodes an obfuscated string literal
	private static String decryptString(final String string) {
		final char[] chars = string.toCharArray();
		for(int i = 0, length = chars.length; i < length; i++) {
			final int key;
			// Each character is XORed with one of five keys picked by its index mod 5, so running
			// the method twice returns the input.
			switch(i % 5) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 51;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
