/*
 * Serialises and parses an RPC bind message that names one interface UUID and version together
 * with a fixed transfer syntax. Outgoing instances take sequence, context id, association group
 * and auth context id from a ConnectionHandler2, and writeBody writes them, adding an auth trailer
 * only for a verifier other than null or NullAuth. Incoming instances go through readHeader, which
 * checks the message type, and readBody, which fills uuid, frame sizes, flags and responseUuid and
 * skips the remaining context elements and auth data. Subclasses override writeHeader, getTag and
 * writeAuthVerifier to reuse this layout.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RpcBindPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    static final int AUTH_TYPE = 10;
    /**
     * Both frame sizes are fixed at 0x16d0, that is 5840 bytes, in every outgoing bind; the
     * maxXmitFrag and maxRecvFrag fields are set only by readBody.
     */
    private final static int MAX_XMIT_FRAG = 0x16d0;
    private final static int MAX_RECV_FRAG = MAX_XMIT_FRAG;
    private final static Uuid TRANSFER_SYNTAX = new Uuid(decode(""));
    private final static int TRANSFER_SYNTAX_VERSION = 2;
    private Uuid uuid;
    private int majorVersion;
    private long assocGroup;
    private long sequence;
    /**
     * Zero until writeAuthVerifier measures the verifier or readBody copies it from the header;
     * RpcAlterContextPdu only checks whether it is nonzero.
     */
    int authLength = 0;
    private long authContextId;
    private int contextId;
    private RpcAuthVerifier authVerifier;
    int maxXmitFrag;
    int maxRecvFrag;
    long flags;
    /**
     * Set from the first UUID of the first context element in readBody; stays null for instances
     * built for sending.
     */
    Uuid responseUuid;

    Uuid getResponseUuid() {
        return responseUuid;
    }

    long getFlags() {
        return flags;
    }

    long getAssocGroup() {
        return assocGroup;
    }

    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    int getMaxRecvFrag() {
        return maxRecvFrag;
    }

    Uuid getUuid() {
        return uuid;
    }

    int getMajorVersion() {
        return majorVersion;
    }

    long getAuthContextId() {
        return authContextId;
    }

    long getSequence() {
        return sequence;
    }

    /**
     * Rejects the header unless its message type equals IRpcCommonHeader value 3, the same value
     * writeHeader sends, logging before it throws.
     */
    PacketHeader readHeader(CdrInput input)
            throws IOException {
        PacketHeader header1 = new PacketHeader(input);
        IRpcCommonHeader header2 = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        if (header1.getMessageType() != header2.getValue(3)) {
            Log.log(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header1.getMessageType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(header1.getMessageType())));
        } else {
            return header1;
        }

    }

    void readBody(CdrInput input, PacketHeader header)
            throws IOException {
        // The header's offset field is taken as the auth trailer length and decides below whether
        // a trailer is parsed.
        sequence = header.getSequenceNumber();
        int headerAuthLength = header.getOffset();
        authLength = headerAuthLength;
        maxXmitFrag = input.readShort(decode(""), decode(""));
        maxRecvFrag = input.readShort(decode(""), decode(""));
        assocGroup = input.readInt(decode(""), decode(""));
        input.begin(decode(""));
        int numContexts = input.readByte(decode(""), decode(""));
        input.readByte(decode(""), decode(""));
        input.readShort(decode(""), decode(""));
        input.begin(decode(""));
        contextId = input.readShort(decode(""), decode(""));
        // Each context element must list exactly one transfer syntax; any other count is logged
        // and thrown.
        if (input.readByte(decode(""), decode("")) != 1) {
            Log.log(Messages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(Messages.RPC_BIND_ERROR);
        }
        input.readByte(decode(""), decode(""));
        input.begin(decode(""));
        // The outer UUID goes to responseUuid with its version dropped; the nested pair sets uuid
        // and majorVersion.
        responseUuid = input.readUuid(decode(""), decode(""));
        input.readInt(decode(""), decode(""));
        input.begin(decode(""));
        uuid = input.readUuid(decode(""), decode(""));
        majorVersion = (int) input.readInt(decode(""), decode(""));
        input.end();
        input.end();
        input.end();
        input.end();
        // remaining context elements are read and discarded
        for (int index = 1; index < numContexts; index++) {
            // With numContexts 3 the loop skips elements 1 and 2; a count of 0 or 1 skips none,
            // because the first element has already been read regardless.
            input.begin(decode(""));
            input.readShort(decode(""), decode(""));
            if (input.readByte(decode(""), decode("")) != 1) {
                Log.log(Messages.RPC_BIND_PROTOCOL_ERROR);
                throw new RuntimeException(Messages.RPC_BIND_ERROR);
            }
            input.readByte(decode(""), decode(""));
            input.begin(decode(""));
            input.readUuid(decode(""), decode(""));
            input.readInt(decode(""), decode(""));
            input.begin(decode(""));
            input.readUuid(decode(""), decode(""));
            input.readInt(decode(""), decode(""));
            input.end();
            input.end();
            input.end();
            input.end();
        }

        if (headerAuthLength != 0) {
            input.begin(decode(""));
            // Four one-byte fields are skipped and the context id kept, then 7 bytes are skipped
            // and the stream is realigned to 4 before the flags.
            input.readByte(decode(""), decode(""));
            input.readByte(decode(""), decode(""));
            input.readByte(decode(""), decode(""));
            input.readByte(decode(""), decode(""));
            authContextId = input.readInt(decode(""), decode(""));
            input.readBytes(7, decode(""));
            input.align(4);
            input.readInt(decode(""), decode(""));
            flags = input.readInt(decode(""), decode(""));
            boolean flag2;
            // Bit 0x2000000 is cleared from the stored flags but remembered, adding 8 skipped
            // bytes later; for example 0x2003000 leaves flags 0x3000 with both descriptors below
            // present.
            if ((flags & 0x2000000L) != 0L) {
                flag2 = true;
                flags &= ~0x2000000L;
            } else {
                flag2 = false;
            }
            int firstBlockLength = 0;
            // Bits 0x1000 and 0x2000 each announce a descriptor: a 16-bit length that is kept,
            // then a 16-bit value and an int that are skipped.
            if ((flags & 0x1000L) != 0L) {
                firstBlockLength = input.readShort(decode(""), decode(""));
                input.readShort(decode(""), decode(""));
                input.readInt(decode(""), decode(""));
            }
            int secondBlockLength = 0;
            if ((flags & 0x2000L) != 0L) {
                secondBlockLength = input.readShort(decode(""), decode(""));
                input.readShort(decode(""), decode(""));
                input.readInt(decode(""), decode(""));
            }
            if (flag2) {
                input.readBytes(8, decode(""));
            }
            // The second block's bytes are skipped before the first block's, in that order.
            input.readBytes(secondBlockLength, decode(""));
            input.readBytes(firstBlockLength, decode(""));
            input.end();
        }
    }

    /**
     * Leaves every field at its default, for subclasses that fill them through readBody.
     */
    RpcBindPdu() {
    }

    /**
     * Parses a full bind including its header; readHeader already throws on a wrong message type,
     * so the check here only repeats it.
     */
    RpcBindPdu(CdrInput input)
            throws IOException {
        input.begin(getTag());
        PacketHeader header1 = readHeader(input);
        IRpcCommonHeader header2 = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        if (header1.getMessageType() != header2.getValue(3)) {
            Log.log(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(header1.getMessageType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(header1.getMessageType())));
        } else {
            readBody(input, header1);
            input.end();
            return;
        }
    }

    /**
     * For outgoing binds maxXmitFrag, maxRecvFrag, flags and responseUuid stay zero or null; a
     * null or NullAuth verifier means writeBody writes no trailer.
     */
    RpcBindPdu(Uuid uuid, int majorVersion, ConnectionHandler2 cntx, RpcAuthVerifier authVerifier) {
        this.uuid = uuid;
        this.majorVersion = majorVersion;
        sequence = cntx.getSequence();
        authContextId = cntx.getAuthContextId();
        contextId = cntx.getContextId(uuid);
        assocGroup = cntx.getAssocGroup();
        this.authVerifier = authVerifier;
    }

    final int getAuthLength() {
        return authLength;
    }

    /**
     * Writes a header of type IRpcCommonHeader value 3 with 0 as the second argument; writeBody
     * calls this through any subclass override.
     */
    void writeHeader(CdrOutput output, long l)
            throws IOException {
        IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        new PacketHeader(header.getValue(3), 0, l).writeTo(output);
    }

    String getTag() {
        return decode("");
    }

    /**
     * Final, so subclasses keep this layout and change it only through writeHeader, getTag and
     * writeAuthVerifier.
     */
    final void writeBody(CdrOutput output)
            throws IOException {
        output.begin(getTag());
        writeHeader(output, sequence);
        output.writeShort(MAX_XMIT_FRAG, decode(""), decode(""));
        output.writeShort(MAX_RECV_FRAG, decode(""), decode(""));
        output.writeInt(assocGroup, decode(""), decode(""));
        output.begin(decode(""));
        // One context element with one transfer syntax, matching the counts readBody requires.
        output.writeByte(1, decode(""), decode(""));
        output.writeByte(0, decode(""), decode(""));
        output.writeShort(0, decode(""), decode(""));
        output.begin(decode(""));
        output.writeShort(contextId, decode(""), decode(""));
        output.writeByte(1, decode(""), decode(""));
        output.writeByte(0, decode(""), decode(""));
        output.begin(decode(""));
        output.writeUuid(uuid, decode(""));
        output.writeInt((long) majorVersion, decode(""), decode(""));
        output.begin(decode(""));
        output.writeUuid(TRANSFER_SYNTAX, decode(""));
        output.writeInt((long) TRANSFER_SYNTAX_VERSION, decode(""), decode(""));
        output.end();
        output.end();
        output.end();
        output.end();
        // Returning here leaves authLength unchanged, so it stays 0 on a fresh instance.
        if (authVerifier == null || authVerifier instanceof NullAuth) {
            return;
        } else {
            output.begin(decode(""));
            // Eight-byte trailer prefix of AUTH_TYPE, 2, two zero bytes and authContextId; it
            // comes before writeAuthVerifier and is not counted in authLength.
            output.writeByte(AUTH_TYPE, decode(""), decode(""));
            output.writeByte(2, decode(""), decode(""));
            output.writeByte(0, decode(""), decode(""));
            output.writeByte(0, decode(""), decode(""));
            output.writeInt(authContextId, decode(""), decode(""));
            writeAuthVerifier(output);
            output.end();
            return;
        }
    }

    /**
     * Stores in authLength the number of bytes authVerifier.write emitted; authVerifier must be
     * non-null, which writeBody checks before calling.
     */
    void writeAuthVerifier(CdrOutput output)
            throws IOException {
        int i = output.getPosition();
        authVerifier.write(output);
        int k = output.getPosition();
        authLength = k - i;
    }

    /**
     * Same XOR scheme as in the other message classes, with keys 26, 102, 69, 24 and 9 picked by
     * index modulo 5, so index 5 uses 26 again.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
