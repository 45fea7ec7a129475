/*
 * Writes an RPC bind request and reads its acknowledgement, and is the parent of the alter-context
 * packet. For sending, the constructor takes the call id, auth value, context id and association
 * group from the connection handler. write() then emits the header, the fragment sizes, the group
 * id and one presentation context naming the interface and transfer syntax, followed by an
 * optional auth trailer. For receiving, readAckHeader checks the packet type and readAckBody fills
 * the peer fields, which RpcPdu later copies through the getters. Subclasses change behaviour by
 * overriding getPduName, writeFragment and writeAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * This class represents the RPC bind and the corresponding ACK packet.
 */
class BindPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    /** NTLM auth type. */
    final static int AUTH_TYPE_NTLM = 10;

    /** Max fragment size to send with this bind. */
    private static final int MAX_XMIT_FRAG = 5840;

    /** Max fragment size to receive with this bind. */
    private static final int MAX_RECV_FRAG = 5840;
    
    /** Transfer syntax id written with this bind. */
    private static final Uuid TRANSFER_SYNTAX_ID = 
        new Uuid(decodeString(""));

    /** Transfer syntax version written with this bind. */
    private static final int TRANSFER_SYNTAX_VERSION = 2;
    
    /** The interface used. */
    private Uuid interfaceId;
    /** The interface version used. */
    private int interfaceVersion;
    /** Identifier for RPC calls on this channel */
    private long callId;
    
    /**
     * Comes from the connection handler when sending and is overwritten by readAckBody when
     * parsing an ack.
     */
    private int contextId;
    /**
     * When null or a NullAuth, write() emits no auth trailer at all.
     */
    private AuthProvider auth;
    
    /** Set by readAckBody() */
    int peerMaxXmitFrag;
    
    /** Set by readAckBody() */
    int peerMaxRecvFrag;
    
    /** Set by readAckBody() */
    long assocGroupId;
    
    /** Set by readAckBody() */
    long flags;

    /** Set by readAckBody() */
    Uuid peerTransferSyntax;
    
    /** length of auth data, set by readAckBody() and writeAuth() */
    int authLength = 0;
    
    /** Set by readAckBody() */
    private long allocHint;
    
    /**
     * Method to get the transfer syntax of the peer (set after
     * calling readAckBody).
     */
    Uuid getPeerTransferSyntax() {
        return peerTransferSyntax;
    }

    long getFlags() {
        return flags;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    int getPeerMaxXmitFrag() {
        return peerMaxXmitFrag;
    }
    
    int getPeerMaxRecvFrag() {
        return peerMaxRecvFrag;
    }
    
    Uuid getInterfaceId() {
        return interfaceId;
    }
    
    int getInterfaceVersion() {
        return interfaceVersion;
    }

    long getAllocHint() {
        return allocHint;
    }

    long getCallId() {
        return callId;
    }

    /**
     * Compares the received packet type with common-header value 3, which is the same value
     * writeFragment writes; a mismatch is logged and then thrown as a RuntimeException.
     */
    PduHeader readAckHeader(NdrReader stream) throws IOException {
        PduHeader header = new PduHeader(stream);
        IRpcCommonHeader obj = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        if (header.getPacketType() != obj.getValue(3)) {
            Log.logError(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
        }
        return header;
    }

    /**
     * Fields must be read in exact wire order. The call id and the auth length come from the
     * header, not from the body.
     */
    void readAckBody(NdrReader stream, PduHeader header) throws IOException {
        callId = header.getCallId();
        authLength = header.getAuthLength();

        peerMaxXmitFrag = stream.readUnsignedShort(decodeString(""), decodeString(""));
        peerMaxRecvFrag = stream.readUnsignedShort(decodeString(""), decodeString(""));
        
        assocGroupId = stream.readUnsignedInt(decodeString(""), decodeString(""));
        
        // Four nested begin() calls are opened here and closed by the four end() calls below, so
        // the reader's nesting must stay balanced.
        stream.begin(decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedShort(decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        contextId = stream.readUnsignedShort(decodeString(""), decodeString(""));
        // The byte after the context id must equal 1; any other value is logged and then aborts
        // parsing with a RuntimeException.
        if (stream.readUnsignedByte(decodeString(""), decodeString("")) != 1) {
            Log.logError(Messages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(Messages.RPC_BIND_ERROR);
        }
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        peerTransferSyntax = stream.readUuid(decodeString(""), decodeString(""));
        stream.readUnsignedInt(decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        interfaceId = stream.readUuid(decodeString(""), decodeString(""));
        interfaceVersion = (int) stream.readUnsignedInt(decodeString(""), decodeString(""));

        stream.end(); // transfer syntax
        stream.end(); // context result
        stream.end(); // result list
        stream.end(); // bind ack block
       
        // The trailer is parsed only when the header announced auth data, otherwise the auth
        // fields keep their previous values.
        if (authLength != 0) {
            stream.begin(decodeString(""));
            stream.readUnsignedByte(decodeString(""), decodeString(""));
            stream.readUnsignedByte(decodeString(""), decodeString(""));
            stream.readUnsignedByte(decodeString(""), decodeString(""));
            stream.readUnsignedByte(decodeString(""), decodeString(""));
            allocHint = stream.readUnsignedInt(decodeString(""), decodeString(""));
            // A 7-byte fixed field, then align(4) skips to the next position that is a multiple of
            // 4 before the 32-bit fields.
            stream.readFixedString(7, decodeString(""));
            stream.align(4);
            stream.readUnsignedInt(decodeString(""), decodeString(""));
            flags = stream.readUnsignedInt(decodeString(""), decodeString(""));
        
            boolean hasVersion = false;
            // This bit is cleared so that the stored flags do not carry it, but it is remembered
            // so that the 8-byte field below is read.
            if ((flags & 0x02000000) != 0) {
                hasVersion = true;
                flags &= ~0x02000000;
            }
            
            // Lengths of the optional fields announced by the flags, read at the end
            int dbgInfoLen = 0;
            // Each optional header is 8 bytes: a 16-bit length, a second 16-bit value and a 32-bit
            // value. Only the first length is kept, and when the flag is absent it stays 0.
            if ((flags & 0x00001000) != 0) {
                dbgInfoLen = stream.readUnsignedShort(decodeString(""), decodeString(""));
                stream.readUnsignedShort(decodeString(""), decodeString(""));
                stream.readUnsignedInt(decodeString(""), decodeString(""));
            }

            int extraInfoLen = 0;
            if ((flags & 0x00002000) != 0) {
                extraInfoLen = stream.readUnsignedShort(decodeString(""), decodeString(""));
                stream.readUnsignedShort(decodeString(""), decodeString(""));
                stream.readUnsignedInt(decodeString(""), decodeString(""));
            }

            // The variable parts follow in this order: the version field, the extra-info bytes,
            // then the debug-info bytes. This is the reverse of the order in which their headers
            // appeared.
            if (hasVersion) {
                stream.readFixedString(8, decodeString(""));
            }
            stream.readFixedString(extraInfoLen, decodeString(""));
            stream.readFixedString(dbgInfoLen, decodeString(""));
            stream.end();
        }
    }

    /**
     * Create a Bind message used to bind to the specified interface and version.
     */
    BindPdu(Uuid interfaceId, int interfaceVersion, ConnectionHandler2 connectionHandler, AuthProvider auth) {
        this.interfaceId = interfaceId;
        this.interfaceVersion = interfaceVersion;
        // Each construction takes a new call id from the handler, and the handler's auth value is
        // reused as the alloc hint written in the auth trailer.
        this.callId = connectionHandler.nextCallId();
        this.allocHint = connectionHandler.getAuthValue();
        this.contextId = connectionHandler.getContextId(interfaceId);
        this.assocGroupId = connectionHandler.getAssocGroupId();
        this.auth = auth;
    }

    /**
     * Leaves every field at its default. It runs implicitly from AlterContextPdu's parsing
     * constructor before readAckBody fills the fields.
     */
    BindPdu() {
    }

    /**
     * Parses a complete ack. readAckHeader consumes the header and checks its type before the body
     * is read inside the packet's begin/end pair.
     */
    BindPdu(NdrReader stream) throws IOException {
        stream.begin(getPduName());
        PduHeader header = readAckHeader(stream);
        IRpcCommonHeader obj = (IRpcCommonHeader) InternalInstanciator.getObj(this);

        if (header.getPacketType() != obj.getValue(3)) {
            Log.logError(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(header.getPacketType())));
        }

        readAckBody(stream, header);
        stream.end();
    }    
   
    /**
     * Method to get the length of the authentication data.
     */
    final int getAuthLength() {
        return authLength;
    }
    
    /**
     * The packet type comes from common-header value 3 and the second header argument is 0;
     * subclasses override this to change the type.
     */
    void writeFragment(NdrWriter stream, long callId) throws IOException {
        new PduHeader(((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3), 0,
            callId).writeTo(stream);
    }
    
    String getPduName() { return decodeString(""); }

    /**
     * The call order sets the byte layout: header, fragment sizes, association group, context
     * list, then the optional auth trailer.
     */
    final void write(NdrWriter stream) throws IOException {
        stream.begin(getPduName());
        writeFragment(stream, callId);

        // Both sizes are fixed at 5840 bytes; the peer's own limits are learned later from the
        // ack.
        stream.writeUInt16(BindPdu.MAX_XMIT_FRAG, decodeString(""), decodeString(""));
        stream.writeUInt16(BindPdu.MAX_RECV_FRAG, decodeString(""), decodeString(""));
        stream.writeLong(assocGroupId, decodeString(""), decodeString(""));
        
        stream.begin(decodeString(""));
        // Announces one context element, followed by a zero byte and a zero 16-bit value.
        stream.writeUInt8(1, decodeString(""), decodeString(""));
        stream.writeUInt8(0, decodeString(""), decodeString(""));
        stream.writeUInt16(0, decodeString(""), decodeString(""));

        stream.begin(decodeString(""));
        stream.writeUInt16(contextId, decodeString(""), decodeString(""));
        // One transfer syntax is offered for this context, followed by a zero byte.
        stream.writeUInt8(1, decodeString(""), decodeString(""));
        stream.writeUInt8(0, decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        stream.writeUuid(interfaceId, decodeString(""));
        stream.writeLong(interfaceVersion, decodeString(""), decodeString(""));

        stream.begin(decodeString(""));
        stream.writeUuid(TRANSFER_SYNTAX_ID, decodeString(""));
        stream.writeLong(TRANSFER_SYNTAX_VERSION, decodeString(""), decodeString(""));
        
        stream.end(); // transfer syntax
        stream.end(); // context list element
        stream.end(); // context list
        stream.end(); // bind block

        // The trailer header is auth type 10, level 2, two zero bytes and the alloc hint, followed
        // by whatever writeAuth emits.
        if (auth != null && ! (auth instanceof NullAuth)) {
            stream.begin(decodeString(""));
            stream.writeUInt8(AUTH_TYPE_NTLM, decodeString(""), decodeString(""));
            stream.writeUInt8(2, decodeString(""), decodeString(""));
            stream.writeUInt8(0, decodeString(""), decodeString(""));
            stream.writeUInt8(0, decodeString(""), decodeString(""));
            stream.writeLong(allocHint, decodeString(""), decodeString(""));
            writeAuth(stream);
            stream.end();
        }
    }

    /**
     * Measures how many bytes the provider wrote and stores that count in authLength.
     */
    void writeAuth(NdrWriter stream) throws IOException {
        int posBefore = stream.getPosition();
        auth.sendCredentials(stream);
        authLength = stream.getPosition() - posBefore;
    }
    
    /**
     * XORs each character with one of five keys chosen by index modulo 5; running it twice returns
     * the input.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= ((i % 5) == 0 ? 0x01 : ((i % 5) == 1 ? 0x63
                : ((i % 5) == 2 ? 0x30 : ((i % 5) == 3 ? 0x1b : 0x2d))));
        }
        return new String(chars);
    }
}
