/*
 * Serves one RPC connection. newPDU reads each incoming PDU from the stream and passes the three
 * control PDU types it recognises to handleBindRequest, handleAlterContext and handleAuthRequest.
 * Requests are reassembled from fragments when needed, then handed to handleRequest, which routes
 * each call to the object dispatcher or the default dispatcher. Replies go out on the shared
 * output stream, through sendPdu for a single PDU or through sendFragments, which splits a body to
 * fit the size negotiated at bind. Requests and auth PDUs dereference bindAck, so a bind has to
 * arrive before them. Static listeners are consulted once, before the first request that carries
 * no object uuid.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ServerConnection
  implements PDUFeedable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{

  /**
   * Bind acks, alter-context replies and responses are all written to this stream. sendPdu and
   * sendFragments hold the instance lock while they write.
   */
  private OutputStream out;

  private String[] stringBindings;

  /**
   * Passed as a string into every bind ack and alter-context reply.
   */
  private int serverPort;

  private InetAddress remoteAddress;

  /**
   * Starts at 1 and is post-incremented by each bind ack, so successive binds on this connection
   * get 1, 2, 3 and so on.
   */
  private int nextGroupId;

  private int timeout;

  /**
   * Trace stream handed to each CdrInput and CdrOutput created in this class.
   */
  private PrintStream trace;

  /**
   * Prepended to log messages. It is replaced by a prefix built from Messages.PRODUCT_NAME once a
   * request is dispatched.
   */
  private String logPrefix;

  /**
   * True from construction until the first request without an object uuid. At that point listeners
   * are notified once and the flag is cleared.
   */
  private boolean notifyPending;

  /**
   * Taken from the bind PDU. sendFragments subtracts 24 header bytes from it to get the largest
   * body each response fragment can carry.
   */
  private int maxFragmentSize;

  /**
   * Set by handleAuthRequest. While it is null, listeners receive a null domain and user and an
   * unauthenticated flag.
   */
  private CallerCredentials callerCredentials;

  private Uuid interfaceUuid;

  /**
   * The ack for the latest bind. Its authenticator verifies auth PDUs and is disposed of when the
   * next request PDU arrives.
   */
  private RpcAlterContextPdu bindAck;

  /**
   * Static, so all connections share one listener list.
   */
  private static Vector listeners;

  // Partially received multi-fragment requests, keyed by call id
  private Hashtable pendingFragments;

  /**
   * Counts PDUs read on this connection; it appears only in log messages.
   */
  private int pduCount;

  public void connectionClosed()
  {
  }

  public void newPDU(InputStream inputstream)
    throws IOException
  {
    // Header size, PDU type codes and flag values all come from this object through getValue with
    // fixed indices.
    IRpcCommonHeader irpccommonheader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
    pduCount++;
    CdrInput cdrinput = new CdrInput(true, inputstream, trace);
    // Only the fixed header is read at first, so that the fragment length stored in it can size
    // the buffer for the whole PDU.
    byte header[] = new byte[irpccommonheader.getValue(21)];
    cdrinput.readBytes(header, 0, header.length, null);
    int fragLength = PacketHeader.readLength(header, true);
    byte pdu[] = new byte[fragLength];
    // A fragment length shorter than the header is logged and the PDU is dropped. The header bytes
    // are traced and nothing more is read for it.
    if(fragLength < header.length)
    {
      Object args[] = {
        logPrefix, Integer.toString(pduCount), Integer.toString(header.length), Integer.toString(fragLength)
      };
      Log.warn(Messages.translate(Messages.PDU_HEADER_LARGER_THAN_BODY, args));
      cdrinput.traceInput(header);
      return;
    }
    // The header already taken from the stream is copied to the front and the rest of the fragment
    // is read after it, so pdu holds the complete fragment.
    System.arraycopy(header, 0, pdu, 0, header.length);
    cdrinput.readBytes(pdu, header.length, fragLength - header.length, null);
    byte type = PacketHeader.getTypeByte(pdu);
    // Control PDUs are parsed by a fresh in-memory reader over pdu, which starts again at the
    // header.
    if(type == irpccommonheader.getValue(3))
    {
      cdrinput.traceInput(pdu);
      handleBindRequest(new CdrInput(true, new ByteArrayInputStream(pdu), trace));
      return;
    }
    if(type == irpccommonheader.getValue(6))
    {
      handleAlterContext(new CdrInput(true, new ByteArrayInputStream(pdu), trace));
      return;
    }
    if(type == irpccommonheader.getValue(8))
    {
      handleAuthRequest(new CdrInput(true, new ByteArrayInputStream(pdu), trace));
      return;
    }
    // Any type other than a request or the three control types is logged and then aborts with a
    // RuntimeException.
    if(type != irpccommonheader.getValue(0))
    {
      cdrinput.traceInput(pdu);
      Object args[] = {
        logPrefix, Integer.toString(pduCount), Integer.toString(type)
      };
      Log.warn(Messages.translate(Messages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER, args));
      throw new RuntimeException(Messages.translate(Messages.EXPECTED_REQUEST_BUT_GOT, Integer.toString(type)));
    }
    // When a request arrives the bind's authenticator is released. Auth PDUs that come after this
    // find it null and produce unauthenticated credentials.
    if(bindAck.authenticator != null)
    {
      bindAck.authenticator.dispose();
      bindAck.authenticator = null;
    }
    // The sequence field identifies the call. Whether pendingFragments already holds a buffer for
    // it decides if this fragment starts a call or continues one.
    Long callId = new Long(PacketHeader.readSequence(pdu, true));
    ByteArrayOutputStream collected = (ByteArrayOutputStream)pendingFragments.get(callId);
    boolean firstFragment = collected == null;
    // The flag tested by isSecure is treated here as the last-fragment flag.
    boolean lastFragment = PacketHeader.isSecure(pdu);
    // A request that is both first and last is not buffered and is parsed directly.
    if(firstFragment && lastFragment)
    {
      Log.log(3, logPrefix + pduCount + decodeString("") + callId);
      cdrinput.traceInput(pdu);
      handleRequest(new CdrInput(true, new ByteArrayInputStream(pdu), trace));
      return;
    }
    CdrInput fragmentInput = cdrinput.readerFor(pdu);
    PacketHeader packetheader = new PacketHeader(fragmentInput);
    // Auth trailer length, including the 8-byte verifier header
    int authLength = packetheader.getAuthLength();
    // For example, an auth length of 16 becomes 24, and those 24 trailing bytes are left out of
    // what is buffered.
    if(authLength != 0)
      authLength += 8;
    // Request header length, plus the object uuid when present
    int headerLength = 24;
    // For example, 24 bytes without an object uuid and 40 with one. Later fragments skip this many
    // bytes so that only their stub data is appended.
    if(packetheader.hasObjectUuid())
      headerLength += 16;
    if(firstFragment)
    {
      Log.log(3, logPrefix + pduCount + decodeString("") + callId);
      // The first unsigned long after the common header is read as the alloc hint.
      long allocHint = fragmentInput.readUnsignedLong(decodeString(""), decodeString(""));
      // The alloc hint is only advisory; the buffer grows as further fragments arrive
      ByteArrayOutputStream buffer = new ByteArrayOutputStream((int)Math.min(allocHint + headerLength, (long)pdu.length));
      pendingFragments.put(callId, buffer);
      buffer.write(pdu, 0, pdu.length - authLength);
      return;
    }
    if(!lastFragment)
    {
      Log.log(3, logPrefix + pduCount + decodeString("") + callId);
      // Middle fragments drop both their header and their auth trailer.
      collected.write(pdu, headerLength, pdu.length - authLength - headerLength);
      return;
    }
    Log.log(3, logPrefix + pduCount + decodeString("") + callId);
    // The last fragment keeps its auth trailer, so that trailer ends up at the tail of the
    // assembled request.
    collected.write(pdu, headerLength, pdu.length - headerLength);
    // The entry is removed before dispatch, so a later call with the same id starts a new buffer.
    pendingFragments.remove(callId);
    byte assembled[] = collected.toByteArray();
    fragmentInput.traceInput(assembled);
    handleRequest(new CdrInput(true, new ByteArrayInputStream(assembled), trace));
  }

  private final void handleBindRequest(CdrInput cdrinput)
    throws IOException
  {
    RpcBindPdu rpcbindpdu = new RpcBindPdu(cdrinput);
    // Replaces any fragment size set by an earlier bind on this connection.
    maxFragmentSize = rpcbindpdu.getMaxFragmentSize();
    sendBindAck(rpcbindpdu);
    interfaceUuid = rpcbindpdu.getInterfaceUuid();
  }

  private final RpcAlterContextPdu sendBindAck(RpcBindPdu rpcbindpdu)
    throws IOException
  {
    CdrOutput cdroutput = new CdrOutput(true, trace);
    // The ack is built and written before the caller records the interface uuid.
    bindAck = new RpcAlterContextPdu(rpcbindpdu, nextGroupId++, serverPort + "");
    bindAck.writePdu(cdroutput);
    byte bytes[] = cdroutput.toByteArray();
    // The PDU is serialised first and then its length fields are patched with the final byte count
    // and the ack's auth trailer length, so the header matches the bytes actually sent.
    PacketHeader.writeLengths(bytes, bytes.length, bindAck.authTrailerLength(), true);
    cdroutput.traceOutput(bytes);
    out.write(bytes);
    return bindAck;
  }

  private final void handleAuthRequest(CdrInput cdrinput)
    throws IOException
  {
    PacketHeader packetheader = new PacketHeader(cdrinput);
    SessionMessage sessionmessage = new SessionMessage(cdrinput, packetheader);
    // If the bind left no authenticator, or the message has no signature, the label and tag are
    // recorded as unauthenticated credentials.
    if(bindAck.authenticator == null || sessionmessage.signature == null)
    {
      Log.log(3, decodeString("") + sessionmessage.label + "" + sessionmessage.tag + decodeString(""));
      callerCredentials = new CallerCredentialsImpl(sessionmessage.label, sessionmessage.tag, false);
      return;
    }
    // Otherwise the authenticator's verdict becomes the authenticated flag that listeners later
    // receive.
    boolean authenticated = bindAck.authenticator.verify(sessionmessage.label, sessionmessage.tag, sessionmessage.signature, sessionmessage.keyData);
    Log.log(3, decodeString("") + sessionmessage.label + "" + sessionmessage.tag + decodeString(""));
    callerCredentials = new CallerCredentialsImpl(sessionmessage.label, sessionmessage.tag, authenticated);
  }

  private final void handleAlterContext(CdrInput cdrinput)
    throws IOException
  {
    PacketHeader packetheader = new PacketHeader(cdrinput);
    RpcAuth3Pdu rpcauth3pdu = new RpcAuth3Pdu(cdrinput, packetheader);
    // The context uuid replaces the interface uuid from the bind. The reply carries this PDU's
    // context id, and its length patch declares an auth trailer length of 0.
    interfaceUuid = rpcauth3pdu.getContextUuid();
    RpcAlterContextPdu rpcaltercontextpdu = new BaseMessage(rpcauth3pdu, rpcauth3pdu.getContextId(), serverPort + "");
    CdrOutput cdroutput = new CdrOutput(true, trace);
    rpcaltercontextpdu.writePdu(cdroutput);
    byte bytes[] = cdroutput.toByteArray();
    PacketHeader.writeLengths(bytes, bytes.length, 0, true);
    cdroutput.traceOutput(bytes);
    out.write(bytes);
  }

  static void printListenerCount(PrintStream printstream)
  {
    printstream.println(decodeString("") + listeners.size());
  }

  static void addListener(ConnectionListener connectionlistener)
  {
    listeners.addElement(connectionlistener);
  }

  static void removeListener(ConnectionListener connectionlistener)
  {
    listeners.removeElement(connectionlistener);
  }

  private final void notifyConnection(boolean opened)
    throws IOException
  {
    // Listeners are asked in turn. The first newConnection that returns false stops the loop with
    // an IOException, and later listeners are not asked. With opened false, each listener gets
    // connectionClosed.
    Enumeration enumeration = listeners.elements();
    while (enumeration.hasMoreElements()) {
      Object element = enumeration.nextElement();
        ConnectionListener connectionlistener = (ConnectionListener)element;

        if (opened) {
          // Without credentials the listener gets a null domain, a null user and false.
          if (connectionlistener.newConnection(remoteAddress,
                  callerCredentials == null ? null : callerCredentials.getCallerDomain(),
                  callerCredentials == null ? null : callerCredentials.getCallerUser(),
                  callerCredentials == null ? false : callerCredentials.isCallerAuthenticated()))
            continue;
        } else {
          connectionlistener.connectionClosed(remoteAddress);
          continue;
        }
        throw new IOException(Messages.CONNECTION_LISTENER_REJECTED_CONNECTION);
    }
  }

  private final void handleRequest(CdrInput cdrinput)
    throws IOException
  {
		// Reads the request header: the alloc hint, which is skipped, then the context id, the
		// operation number and, if present, an object uuid.
		PacketHeader packetheader = new PacketHeader(cdrinput);
		cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
		int contextId = cdrinput.readUnsignedShort(decodeString(""),
				decodeString(""));
		int opnum = cdrinput.readUnsignedShort(decodeString(""),
				decodeString(""));
		Uuid uuid = null;
		Uuid uuid1 = null;

		// The activity uuid is read only when an object uuid is present. Read alignment is reset
		// so that padding is counted from the start of the body.
		if (packetheader.hasObjectUuid()) {
			uuid = cdrinput.readUuid(decodeString(""),
					decodeString(""));

			cdrinput.resetReadAlignment(true);
			uuid1 = readActivityUuid(cdrinput);
		}
		cdrinput.resetReadAlignment(true);

		// Calls addressed to an object go to the object dispatcher together with the caller
		// credentials, and they never trigger listener notification.
		if (uuid != null) {
			logPrefix = Messages.PRODUCT_NAME + decodeString("");
			Dispatchers.objectDispatcher.dispatchToObject(this, cdrinput, opnum, packetheader
					.getCallId(), contextId, uuid, uuid1, packetheader
					.getAuthLength(), callerCredentials, trace);
			return;
		}

		// The first call without an object uuid notifies listeners. A rejection throws IOException
		// out of newPDU before the call is dispatched.
		if (notifyPending) {
			logPrefix = Messages.PRODUCT_NAME + decodeString("");
			notifyPending = false;

			notifyConnection(true);
		}

		// On this path uuid and uuid1 are both still null.
		Dispatchers.defaultDispatcher.dispatch(this, cdrinput, opnum, packetheader
				.getCallId(), contextId, uuid, uuid1, packetheader
				.getAuthLength(), trace);
  }

  // Reads the ORPCTHIS block and returns its causality id, skipping any extensions
  private final Uuid readActivityUuid(CdrInput cdrinput)
    throws IOException
  {
    cdrinput.beginReadStruct(decodeString(""));
    cdrinput.beginReadStruct(decodeString(""));
    // The two shorts in the inner struct and the two longs after it are read and discarded; only
    // the uuid that follows is kept.
    cdrinput.readUnsignedShort(decodeString(""), decodeString(""));
    cdrinput.readUnsignedShort(decodeString(""), decodeString(""));
    cdrinput.endReadStruct();
    cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
    cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
    Uuid uuid = cdrinput.readUuid(decodeString(""), decodeString(""));
    long extensions = cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
    // A nonzero value means an extension array follows. The body of each extension is read and
    // discarded.
    if(extensions != 0L)
    {
      cdrinput.beginReadStruct(decodeString(""));
      long count = cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
      cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
      for(int index = 0; index < count; index++)
      {
        cdrinput.beginReadStruct(decodeString(""));
        cdrinput.readUuid(decodeString(""), decodeString(""));
        long size = cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
        cdrinput.readUuid(decodeString(""), decodeString(""));
        cdrinput.readUnsignedLong(decodeString(""), decodeString(""));
        // Bodies are read in chunks of at most 4096 bytes, so a large declared size never
        // allocates a buffer that big. For example, size 10000 reads 4096, 4096 and then 1808.
        byte extension[] = new byte[(int)Math.min(size, 4096L)];
        long remaining = size;
        do
        {
          if(remaining < extension.length)
            extension = new byte[(int)remaining];
          cdrinput.readByteArray(extension, decodeString(""));
          remaining -= extension.length;
        } while(remaining > 0L);
      }

      // The reader realigns to 8 after the array, before the struct is closed.
      cdrinput.alignInput(8);
      cdrinput.endReadStruct();
    }
    cdrinput.endReadStruct();
    return uuid;
  }

  /**
   * Listener notification is pending from the start. No bind state exists until handleBindRequest
   * runs, so bindAck and maxFragmentSize stay unset until then.
   */
  ServerConnection(OutputStream outputstream, String as[], int port, InetAddress inetaddress, int value)
  {
    nextGroupId = 1;
    notifyPending = true;
    pendingFragments = new Hashtable();
    logPrefix = decodeString("");
    stringBindings = as;
    serverPort = port;
    out = outputstream;
    remoteAddress = inetaddress;
    timeout = value;
  }

  final synchronized void sendPdu(FaultReader faultreader, long callId, int contextId)
  {
	IRpcCommonHeader irpccommonheader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
	try {
		
      CdrOutput cdroutput = new CdrOutput(true, trace);
      // The body is serialised on its own first, so its bytes are ready before the header is
      // written in front of them.
      faultreader.writeBody(cdroutput);
      byte body[] = cdroutput.toByteArray();
      CdrOutput cdroutput1 = new CdrOutput(true, trace);
      PacketHeader packetheader = new PacketHeader(irpccommonheader.getValue(2), irpccommonheader.getValue(26), callId);
      packetheader.writeHeader(cdroutput1);
      cdroutput1.writeBytes(body, 0, body.length, null);
      byte bytes[] = cdroutput1.toByteArray();
      // Length fields are filled in after serialisation, with 0 for the auth trailer.
      PacketHeader.writeLengths(bytes, bytes.length, 0, true);
      cdroutput1.traceOutput(bytes);
      out.write(bytes);
      out.flush();
      
	} catch(IOException ioexception) {}
  
  }

  static final void writeErrorResponse(CdrOutput cdroutput, AutomationException automationexception)
    throws IOException
  {
    cdroutput.beginWriteStruct(decodeString(""));
    cdroutput.writeUnsignedLong(0L, decodeString(""), decodeString(""));
    // A null exception writes only two zero longs and then closes the struct.
    if(automationexception == null)
    {
      cdroutput.writeUnsignedLong(0L, decodeString(""), decodeString(""));
      cdroutput.endWriteStruct();
      return;
    }
    cdroutput.writeUnsignedLong(cdroutput.nextReferentId(), decodeString(""), decodeString(""));
    cdroutput.beginWriteStruct(decodeString(""));
    cdroutput.writeUnsignedLong(1L, decodeString(""), decodeString(""));
    cdroutput.writeUnsignedLong(0L, decodeString(""), decodeString(""));
    cdroutput.beginWriteStruct(decodeString(""));
    Uuid uuid = new Uuid(decodeString(""));
    cdroutput.writeUuid(uuid, decodeString(""));
    CdrOutput cdroutput1 = new CdrOutput(true, null);
    StdObjRef.writeErrorCustomObjRef(cdroutput1, automationexception);
    // The declared size is the length of a separate serialisation of the same error reference,
    // minus its first 4 bytes.
    int length = cdroutput1.toByteArray().length - 4;
    // Pad the extension size up to a multiple of 8
    int padding = 8 - length % 8;
    // For example, a length of 52 gives 4 bytes of padding and a declared size of 56, while a
    // length of 48 gives 8, which is reset to 0.
    if(padding == 8)
      padding = 0;
    cdroutput.writeUnsignedLong((long)(length + padding), decodeString(""), decodeString(""));
    uuid = new Uuid(decodeString(""));
    cdroutput.writeUuid(uuid, decodeString(""));
    // The error reference is serialised again, this time into a nested output, and its bytes are
    // copied into cdroutput.
    CdrOutput cdroutput2 = cdroutput.createNested(true);
    StdObjRef.writeErrorCustomObjRef(cdroutput2, automationexception);
    byte bytes[] = cdroutput2.toByteArray();
    cdroutput.writeBytes(bytes, 0, bytes.length, null);
  }

  final synchronized void sendFragments(CdrOutput cdroutput, long callId, int contextId, long authContextId)
  {
	IRpcCommonHeader irpccommonheader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
	// Each fragment carries at most maxFragmentSize minus 24 body bytes. For example, a maximum of
	// 5840 allows 5816, so a 12000-byte body goes out as 5816, 5816 and 368.
	int maxBody = maxFragmentSize - 24;
    try
    {
      byte body[] = cdroutput.toByteArray();
      int offset = 0;
      // An empty body sends no fragment.
      while(offset < body.length)
      {
        int chunk = body.length - offset;
        if(chunk > maxBody)
        {
          chunk = maxBody;
          // Once any chunk is cut short, authContextId is zeroed and stays zero. Only a body that
          // fits in a single fragment gets a verifier.
          authContextId = 0L;
        }
        int flags = 0;
        // The chunk at offset 0 gets the first-fragment flag and the chunk that reaches the end
        // gets the last-fragment flag, so a single fragment gets both.
        if(offset == 0)
          flags |= irpccommonheader.getValue(24);
        if(chunk == body.length - offset)
          flags |= irpccommonheader.getValue(25);
        CdrOutput cdroutput1 = new CdrOutput(true, trace);
        PacketHeader packetheader = new PacketHeader(irpccommonheader.getValue(1), flags, callId);
        packetheader.writeHeader(cdroutput1);
        // Every fragment repeats the full body length as its alloc hint, followed by the context
        // id and two zero bytes.
        cdroutput1.writeUnsignedLong((long)body.length, decodeString(""), decodeString(""));
        cdroutput1.writeUnsignedShort(contextId, decodeString(""), decodeString(""));
        cdroutput1.writeUnsignedByte(0, decodeString(""), decodeString(""));
        cdroutput1.writeUnsignedByte(0, decodeString(""), decodeString(""));
        cdroutput1.writeBytes(body, offset, chunk, null);
        byte verifier[] = null;
        if(authContextId != 0L)
        {
          // Append the authentication verifier after padding to a 16-byte boundary
          cdroutput1.beginWriteStruct(decodeString(""));
          // The padding length is measured from the end of the body to the 16-byte boundary and
          // recorded in the trailer.
          int start = cdroutput1.getPosition();
          cdroutput1.resetWriteAlignment(true);
          cdroutput1.alignOutput(16);
          int padLength = cdroutput1.getPosition() - start;
          cdroutput1.writeUnsignedByte(10, decodeString(""), decodeString(""));
          cdroutput1.writeUnsignedByte(2, decodeString(""), decodeString(""));
          cdroutput1.writeUnsignedByte(padLength, decodeString(""), decodeString(""));
          cdroutput1.writeUnsignedByte(0, decodeString(""), decodeString(""));
          cdroutput1.writeUnsignedLong(authContextId, decodeString(""), decodeString(""));
          // The verifier is 16 bytes with the first byte set to 1 and the rest zero. writeLengths
          // is given 16 as the auth length.
          verifier = new byte[16];
          verifier[0] = 1;
          cdroutput1.writeBytes(verifier, 0, verifier.length, decodeString(""));
          cdroutput1.endWriteStruct();
        }
        byte bytes[] = cdroutput1.toByteArray();
        PacketHeader.writeLengths(bytes, bytes.length, verifier != null ? 16 : 0, true);
        cdroutput1.traceOutput(bytes);
        out.write(bytes);
        out.flush();
        offset += chunk;
      }

    }
    catch(IOException ioexception) { }
  }

  static {
    listeners = new Vector();
    
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decodeString(String s) {
		// Each character is XORed with one of five fixed keys, chosen by its index modulo 5, so
		// the mapping is its own inverse.
		char[] cs = s.toCharArray();
		int l = cs.length;

		for (int i = 0; i < l; i++) {
					switch (i % 5) {
						case 0:
							cs[i] = (char)(cs[i] ^ 57);
							break;
						case 1:
							cs[i] = (char)(cs[i] ^ 35);
							break;
						case 2:
							cs[i] = (char)(cs[i] ^ 5);
							break;
						case 3:
							cs[i] = (char)(cs[i] ^ 122);
							break;
						default:
							cs[i] = (char)(cs[i] ^ 63);
					}
				}

		return new String(cs);
	}

}
