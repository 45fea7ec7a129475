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

/**
 *  <p>The ServerConnection class keeps track of reassembled PDUs
 *  in a particular connection, and keeps track of build up of
 *  partially received PDUs.
 */
class ServerConnection implements PDUFeedable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    private  OutputStream out; // output stream
    private  String[] endpoints; // the endpoint we're connecting on
    private  int connectionId; // the ORPC connection id
    private  InetAddress remoteAddress; // remote address
    private  int remotePort; // remote port
    private  int nextCallId = 1; // the next call id for sending

    // For debugging/logging purposes:
    private  PrintStream logStream; // the printstream to use for logging
    private  String connectionName = decryptString(""); // The connection name
    private  boolean authPending = true; // true until the connection listeners have been told of the caller

    private  int maxFragmentSize; // max size of PDU fragments

    private  CallerCredentials callerCredentials; // info about caller

    // The UUID associated with the objects exported to the client:
    private  Uuid associationUuid;

    private  RpcPdu lastPdu; // Save the original PDU, which may hold
    // the authenticate instance under
    // some circumstances..

    // Registered for receiving notifications about connection opened/closed:
    private static  Vector listeners = new Vector();

    // The reassembly buffers for fragmented PDUs
    private  Hashtable fragmentBuffers = new Hashtable();

    // count of PDUs received
    private  int pduCount;

    /**
     *  Initializes the newly created connection.
     *
     * @param  out  outputstream to send PDUs to
     * @param endpoints  the names of endpoints for connections
     * @param remoteAddress remote address of connection
     * @param remotePort remote port of connection
     * @param connectionId the connectionId
     */
    ServerConnection(OutputStream out, String[] endpoints,
                     int connectionId, InetAddress remoteAddress, int remotePort) {
        this.endpoints = endpoints;
        this.connectionId = connectionId;
        this.out = out;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    /**
     *  Called when the connection gets closed. Nothing to do here.
     */

    public  void connectionClosed() {

    }
    /**
     *  Called when a new PDU has arrived from the client.
     */
    public  void newPDU(InputStream in) throws IOException {

        IRpcCommonHeader h = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        pduCount++;
        // Read the PDU header
        NdrReader bu = new NdrReader(true, in, logStream);
        byte[] headerBytes = new byte[h.getValue(21)]; // 21
        bu.readFully(headerBytes, 0, headerBytes.length, null);

        int len = PduHeader.readFragLength(headerBytes, true); // total PDU length

        // Reassemble the body..
        byte[] pdu=new byte[len];

        if(len<headerBytes.length) {
            // Bad packet... discard
            Object[] args = {connectionName,
                             Integer.toString(pduCount),
                             Integer.toString(headerBytes.length),
                             Integer.toString(len)};
            Log.error(
                Messages.translate(
                    Messages.PDU_HEADER_LARGER_THAN_BODY, args));
            bu.dumpPdu(headerBytes);
            return;
        }

        System.arraycopy(headerBytes,0,pdu,0,headerBytes.length);
        bu.readFully(pdu, headerBytes.length, len-headerBytes.length, null);

        // Reassembled PDU. Now check the type:
        byte pduType = PduHeader.getPacketType(pdu);

        if(pduType==h.getValue(3)) { // 3 = bind pdu
            bu.dumpPdu(pdu);
            handleBind(new NdrReader(true, new ByteArrayInputStream(pdu), logStream));
        } else
            if(pduType==h.getValue(6)) { //  6 = ctx alter pdu
                handleAlterContext(new NdrReader(true, new ByteArrayInputStream(pdu), logStream));
            } else
                if(pduType==h.getValue(8)) { // 8 = auth request pdu
                    handleAuthRequest(new NdrReader(true, new ByteArrayInputStream(pdu), logStream));
                } else
                    if(pduType==h.getValue(0)) { // 0 = RPC_REQUEST_PDU
                        if(lastPdu.ntlmAuthenticate!=null) { // release the authenticate instance
                            // on the cached PDU, as it is at the next requests turn.
                            lastPdu.ntlmAuthenticate.release();
                            lastPdu.ntlmAuthenticate=null;
                        }
                        // It's a request..
                        // if len equals the packed length and if none are being reassembled,
                        // then pass it right to the PDU handler
                        Long callId = new Long(PduHeader.readCallId(pdu, true));
                        ByteArrayOutputStream baos = (ByteArrayOutputStream)
                                                     fragmentBuffers.get(callId); // get reassembly buffer
                        if(baos==null && PduHeader.isLastFragment(pdu)) {
                            // No PDUs being reassembled, and this is the last fragment..
                            Log.log(3,
                                    connectionName + pduCount +
                                    decryptString("")
                                    + callId);
                            bu.dumpPdu(pdu);
                            handleRequest(new NdrReader(true, new ByteArrayInputStream(pdu), logStream));
                            return;
                        } else {
                            NdrReader bu2 = bu.fromBytes(pdu);
                            // Construct PduHeader handle
                            PduHeader ph = new PduHeader(bu2);

                            // Read the trailer
                            int traillen = ph.getAuthLength();
                            if(traillen!=0) traillen+=8;

                            // Find size of header
                            int headerLength = 24 + (ph.hasFlags()?16:0);

                            if(baos==null) {
                                // Create reassembly stream:
                                Log.log(3,
                                        connectionName + pduCount +
                                        decryptString("")
                                        + callId);
                                bu2.readUnsignedInt(
                                    decryptString(""), decryptString(""));
                                baos = new ByteArrayOutputStream(pdu.length);
                                fragmentBuffers.put(callId, baos);
                                // Write it to the stream:
                                baos.write(pdu, 0, pdu.length - traillen);
                                // This concludes reassembly - wait for other fragments
                            } else {
                                // Append..
                                if(!PduHeader.isLastFragment(pdu)) {
                                    Log.log(3,
                                            connectionName + pduCount +
                                            decryptString("")
                                            + callId);
                                    baos.write(pdu, headerLength,
                                               pdu.length-traillen-headerLength);
                                } else {
                                    Log.log(3,
                                            connectionName + pduCount +
                                            decryptString("")
                                            + callId);
                                    baos.write(pdu, headerLength, pdu.length-headerLength);
                                    fragmentBuffers.remove(callId);
                                    pdu = baos.toByteArray(); // Pdu reassembled !!
                                    bu2.dumpPdu(pdu);
                                    bu = new NdrReader(true, new ByteArrayInputStream(pdu), logStream);
                                    // Done..
                                    handleRequest(bu);
                                }
                            }
                        }
                    } else {
                        bu.dumpPdu(pdu);
                        Object[] args = {connectionName,
                                         Integer.toString(pduCount),
                                         Integer.toString(pduType)};
                        Log.error(
                            Messages.translate(
                                Messages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER,args));
                        throw new RuntimeException(
                            Messages.translate(
                                Messages.EXPECTED_REQUEST_BUT_GOT, Integer.toString(pduType)));
                    }
    }
    /**
     * Sends the response of a dispatched request.
     *
     * @param result this is the result of the dispatched request.
     * @param   callId is a long that is used as identifier of the request.
     * @param   contextId the presentation context id of the request.
     *
     */
    final synchronized void  sendResponse(FaultReader result, long callId, int contextId) {

        IRpcCommonHeader h = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        try {
            NdrWriter ndrw = new NdrWriter(true, logStream);

            // First write the contents in the body
            result.writeTo(ndrw);
            byte[] body = ndrw.getBytes();

            // Now write the pfc flags - are we first/last fragment ?
            NdrWriter ndrw2 = new NdrWriter(true, logStream);
            // Write the body = PDU contents into a PduHeader
            PduHeader ph = new PduHeader(h.getValue(2),
                                         h.getValue(26),
                                         callId);
            // Write the ORPC response header
            ph.writeTo(ndrw2);

            ndrw2.writeBytes(body,0,body.length, null);

            // Fix the length fields in the PDU
            byte[] newpdu = ndrw2.getBytes();
            PduHeader.writeLengths(newpdu, newpdu.length, 0, true);

            // Write it to the stream
            ndrw2.dumpPdu(newpdu);
            out.write(newpdu);
            out.flush();
        } catch (IOException ioe) {
            // Sorry, we failed
        }
    }

    static final void  writeFault(NdrWriter ndrw, AutomationException e)
    throws IOException {
        ndrw.begin(decryptString(""));
        ndrw.writeLong(0, decryptString(""), decryptString(""));
        if(e==null) {
            ndrw.writeLong(0, decryptString(""), decryptString(""));
            ndrw.end();
        } else {
            ndrw.writeLong(ndrw.nextCallId(), decryptString(""), decryptString(""));
            ndrw.begin(decryptString(""));
            ndrw.writeLong(1, decryptString(""), decryptString(""));
            ndrw.writeLong(0, decryptString(""), decryptString(""));
            ndrw.begin(decryptString(""));
            ndrw.writeUuid(new Uuid(decryptString("")), decryptString(""));
            NdrWriter ndrw2 = new NdrWriter(true, null);
            StdObjRef.writeErrorCustomObjRef(ndrw2, e);
            int marlen = ndrw2.getBytes().length-4; // substract 4 since the marshaled len is not
            // included in the blob itself
            int pad = 8-(marlen%8);
            if(pad==8) pad=0;
            ndrw.writeLong(marlen+pad, decryptString(""), decryptString(""));
            ndrw.writeUuid(new Uuid(decryptString("")), decryptString(""));
            ndrw2 = ndrw.copyStreamWithFlag(true);
            StdObjRef.writeErrorCustomObjRef(ndrw2, e);
            byte[] ar = ndrw2.getBytes();
            ndrw.writeBytes(ar, 0, ar.length, null);
        }

    }

    // Like sendResponse, but splits the response into fragments
    final synchronized void  sendFragments(NdrWriter res, long callId, int contextId, long authContextId) {

        IRpcCommonHeader h = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        // Check fragmentation size
        int maxfragSize = maxFragmentSize - 24 - (authContextId != 0 ? 39 : 0); // ! The max body-size, we must substract the
        // enclosing header/auth trailer sizes (a trailer: up to 15 bytes of padding, 8 of verifier, 16 of signature) !!!

        try {

            byte[] body = res.getBytes();

            // Fragment it !!
            int offset = 0;
            for(;;) {

                if(offset>=body.length) break;

                // More fragments to go.... calculate last fragment
                int maxused = body.length-offset;

                if(maxused>maxfragSize) {
                    maxused = maxfragSize;
                }

                // First write the contents in the body
                int pfcFlags = (offset==0?h.getValue(24):0)
                                | // First fragment ?
                                ((maxused==(body.length-offset))?h.getValue(25):0); // Last fragment ?

                // Now write the pfc flags - are we first/last fragment ?
                NdrWriter ndrw2 = new NdrWriter(true, logStream);
                // Write the body = PDU contents into a PduHeader
                PduHeader ph = new PduHeader(h.getValue(1),
                                             pfcFlags, callId);
                // Write the ORPC response header
                ph.writeTo(ndrw2);
                ndrw2.writeLong(body.length, decryptString(""), decryptString(""));
                ndrw2.writeUInt16(contextId, decryptString(""), decryptString(""));
                ndrw2.writeUInt8(0, decryptString(""), decryptString(""));
                ndrw2.writeUInt8(0, decryptString(""), decryptString(""));

                // Write the contents
                ndrw2.writeBytes(body,offset,maxused, null);

                if(authContextId!=0) {
                    // Signing needed. Write the verifier trailer
                    ndrw2.begin(decryptString(""));
                    int startauthpos = ndrw2.getPosition();
                    // Pad so our auth trailer begins in a 16-byte boundary
                    // in the root stream:
                    ndrw2.setAligned(true);
                    ndrw2.writePadding(16);
                    // Write the auth verifier
                    int padLength =
                        ndrw2.getPosition()-startauthpos;
                    ndrw2.writeUInt8(BindPdu.AUTH_TYPE_NTLM, decryptString(""), decryptString(""));
                    ndrw2.writeUInt8(2, decryptString(""), decryptString(""));
                    ndrw2.writeUInt8(padLength, decryptString(""), decryptString(""));
                    ndrw2.writeUInt8(0, decryptString(""), decryptString(""));
                    ndrw2.writeLong(authContextId, decryptString(""), decryptString(""));
                    // Skip to authentication-block
                    byte[] bytes = new byte[16];
                    bytes[0]=1;
                    ndrw2.writeBytes(bytes,0,bytes.length,decryptString(""));
                    ndrw2.end();
                }

                // Fix the length fields in the PDU
                byte[] newpdu = ndrw2.getBytes();
                PduHeader.writeLengths(newpdu, newpdu.length, authContextId==0?0:16, true);

                // Write it to the stream
                ndrw2.dumpPdu(newpdu);
                out.write(newpdu);
                out.flush();

                // Inc. offset so we know where to begin in the byte[]
                offset+=maxused;
            }
        } catch (IOException ioe) {
            // Sorry, we failed
        }
    }

    /**
     * Handles a bind request.
     */
    private final void  handleBind(NdrReader bu) throws IOException {
        BindPdu bpdu = new BindPdu(bu);
        maxFragmentSize = bpdu.getPeerMaxXmitFrag();
        // Send bind-ack
        sendBindAck(bpdu);
        // Association UUID from the bind request
        associationUuid = bpdu.getPeerTransferSyntax();
    }

    /**
     * Sends a reply, and returns the reponse pdu.
     */
    private final RpcPdu  sendBindAck(BindPdu bpdu) throws IOException {
        NdrWriter ndrw = new NdrWriter(true, logStream);
        // Create a fake response
        lastPdu = new RpcPdu(bpdu,
                             nextCallId++,
                             connectionId+"");
        lastPdu.write(ndrw);

        byte[] body = ndrw.getBytes();
        PduHeader.writeLengths(body, body.length, lastPdu.getAuthLength(), true);
        ndrw.dumpPdu(body);
        out.write(body);
        return lastPdu;
    }

    /**
     * Receive an authenticate-request.
     */
    private final void  handleAuthRequest(NdrReader bu) throws IOException {
        PduHeader ph = new PduHeader(bu);
        AuthRequestPdu p = new AuthRequestPdu(bu, ph);
        // Allow authentication:
        if(lastPdu.ntlmAuthenticate==null || p.ntResponse==null) {
            Log.log(3,
                    decryptString("")
                    + p.domain+""+p.user
                    + decryptString(""));
            callerCredentials = new CallerCredentialsImpl(p.domain, p.user, false);
        } else {
            boolean result = lastPdu.ntlmAuthenticate.authenticate(p.domain, p.user, p.ntResponse, p.lmResponse);
            Log.log(3,
                    decryptString("")
                    + p.domain+""+p.user
                    + decryptString(""));
            callerCredentials = new CallerCredentialsImpl(p.domain, p.user, result);
        }
        authPending = true;
    }

    /**
     * Handles an alter context pdu.
     * Just respond with an alter context reponse pdu.
     */
    private  final void  handleAlterContext(NdrReader bu) throws IOException {
        PduHeader ph = new PduHeader(bu);
        AlterContextPdu acpdu = new AlterContextPdu(bu, ph);

        // Change association uuid
        associationUuid = acpdu.getPeerTransferSyntax();

        // Create a fake response
        RpcPdu acr = new RpcResponsePdu(acpdu, acpdu.getCallId(),
                                        connectionId+"");
        NdrWriter ndrw = new NdrWriter(true, logStream);
        acr.write(ndrw);

        byte[] body = ndrw.getBytes();
        PduHeader.writeLengths(body, body.length, 0, true);
        ndrw.dumpPdu(body);
        out.write(body);
    }

    static  void  printConnectionCount(PrintStream w) {
        w.println(decryptString("") + listeners.size());
    }

    /**
     * Register listeners for receiving notifications of new connections
     */
    static  void  addListener(ConnectionListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Unregisters a listener
     */
    static  void  removeListener(ConnectionListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Receives and properly responds to a client request
     */
    private final void  handleRequest(NdrReader in) throws IOException {
        PduHeader header = new PduHeader(in);

        // Read the ORPC request header
        in.readUnsignedInt(decryptString(""), decryptString(""));
        int contextId = in.readUnsignedShort(decryptString(""), decryptString(""));
        int opnum = in.readUnsignedShort(decryptString(""), decryptString(""));

        // If there is an interface pointer, it is the real object to handle the request
        // o/w there is no object and we handle this ourselves
        Uuid ifpUuid = null;
        Uuid authTrailerObjectUuid=null;

        if(header.hasFlags()) {
            ifpUuid = in.readUuid(decryptString(""), decryptString(""));

            // Consume the padding
            in.setAligned(true);
            authTrailerObjectUuid = readAuthTrailer(in);
        }

        // Set context as main context
        in.setAligned(true);

        // Now that the full PDU has been read, we may start pondering
        // what we are to do next:
        // If there is an interface pointer, it is the real object to handle the request
        // o/w there is no object and we handle this ourselves

        if(ifpUuid  != null) {
            // This is invoked on an exported interface pointer. What the
            // connection holds inside, does not mater
            connectionName = Messages.PRODUCT_NAME + decryptString("");

            PduDispatcher.oxidRegistry.scheduleCall(this, in, opnum, header.getCallId(),
                                                    contextId, ifpUuid, authTrailerObjectUuid,
                                                    header.getAuthLength(),
                                                    callerCredentials, logStream);
            return;
        } else {
            if(authPending) {
                connectionName = Messages.PRODUCT_NAME + decryptString("");
                authPending=false;
                notifyListeners(true);
            }
            PduDispatcher.instance.handleRequest(this, in, opnum, header.getCallId(),
                                      contextId, ifpUuid, authTrailerObjectUuid,
                                      header.getAuthLength(), logStream);
        }
    }

    /**
     * Reads and updates information from the authentication trailer.
     */
    private final Uuid  readAuthTrailer(NdrReader in) throws IOException {
        in.begin(decryptString(""));
        in.begin(decryptString(""));
        in.readUnsignedShort(decryptString(""), decryptString(""));
        in.readUnsignedShort(decryptString(""), decryptString(""));
        in.end();
        in.readUnsignedInt(decryptString(""), decryptString(""));
        in.readUnsignedInt(decryptString(""), decryptString(""));
        Uuid obj_id = in.readUuid(decryptString(""), decryptString(""));
        long listlen = in.readUnsignedInt(decryptString(""), decryptString(""));
        if(listlen!=0) { // Non-null vclist

            in.begin(decryptString(""));
            listlen = in.readUnsignedInt(decryptString(""), decryptString(""));
            in.readUnsignedInt(decryptString(""), decryptString(""));

            for (int i = 0; i < listlen; i++) {
                in.begin(decryptString(""));
                in.readUuid(
                    decryptString(""),
                    decryptString(""));
                long context_len = in.readUnsignedInt(decryptString(""), decryptString(""));
                in.readUuid(
                    decryptString(""),
                    decryptString(""));
                in.readUnsignedInt(
                    decryptString(""),
                    decryptString(""));
                long remaining = context_len;
                byte[] context_data = new byte[(int) Math.min(remaining, 1024)];
                while (remaining > 0) {
                    int n = (int) Math.min(remaining, context_data.length);
                    if (n != context_data.length) context_data = new byte[n];
                    in.readBytes(context_data,
                         decryptString(""));
                    remaining -= n;
                }
            }
            in.align(8);
            in.end();
        }
        in.end();
        // Return the object uuid of the authentication trailer:
        return obj_id;
    }

    /**
     * Notify listeners about new connections (to an nt object), or
     * connectionClosed.
     */
    private final void  notifyListeners(boolean isNew) throws IOException {

        Enumeration e = listeners.elements();
        while(e.hasMoreElements()) {
            ConnectionListener listener = (ConnectionListener)
                                          e.nextElement();
            if(isNew) {
                // Notify about new connection.
                // Pass authorization data, and the name the client uses to identify
                // itself
                String domain = callerCredentials==null?null:
                                callerCredentials.getCallerDomain();
                String user = callerCredentials==null?null:
                              callerCredentials.getCallerUser();
                boolean authenticated = callerCredentials==null?false:
                                        callerCredentials.isCallerAuthenticated();

                if(!listener.newConnection(
                        remoteAddress, domain, user, authenticated))
                    throw new IOException(Messages.CONNECTION_LISTENER_REJECTED_CONNECTION);
            } else { // notify connectionClosed
                listener.connectionClosed(remoteAddress);
            }
        }
    }
    /**
     *  Decrypts an obfuscated string
     */
    private static  String decryptString(String s) {
        char[] bOut = s.toCharArray();
        for(int i = 0, len = bOut.length; i < len; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 11;
                    break;
            }
            bOut[i] = (char) (bOut[i] ^ key);
        }
        return new String(bOut);
    }

}
