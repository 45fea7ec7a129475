/*
 * Builds and parses an RPC alter-context style message that carries a single result entry. One
 * constructor copies the frame sizes, interface UUID and version, sequence, auth context id and
 * flags from a parsed RpcBindPdu. writeBody then serialises the header, a length-prefixed server
 * name, a one-entry result list and, only when the bind carried auth data, an authentication
 * trailer whose measured size it stores back in authLength. The other constructor reads the same
 * layout and throws on any result count other than one or any nonzero result.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class RpcAlterContextPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    /**
     * Value given to authLength when the bind carried auth data; writeBody uses it only as a
     * nonzero switch and then replaces it with the byte count it actually wrote.
     */
    private static final int AUTH_BLOCK_SIZE = 40;
    /**
     * Read once when the class loads; when it is null, writeBody sends an empty payload and a
     * random 8-byte challenge instead of values from NTLMAuthenticate.
     */
    private static String ntlmCredentials = Environment.getNtlmCredentials();
    private Uuid uuid;
    private int majorVersion;
    int maxXmitFrag;
    int maxRecvFrag;
    long allocHint;
    byte[] challenge;
    String ntlmPayload;
    long authContextId;
    boolean hasAuth = false;
    String serverName;
    long sequence;
    int authLength;
    long flags;
    NTLMAuthenticate ntlmAuth;
    /**
     * Shared by all instances and used only when no challenge was obtained from NTLMAuthenticate.
     */
    static Random random = new SecureRandom();

    final int getAuthLength() {
        return authLength;
    }

    boolean isAuth() {
        return hasAuth;
    }

    long getAllocHint() {
        return allocHint;
    }

    long getAuthContextId() {
        return authContextId;
    }

    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    String getTag() {
        return decode("");
    }

    /**
     * bind must already hold parsed values, since the frame sizes, uuid and version come from its
     * readBody; a zero bind auth length leaves authLength at 0, so writeBody writes no auth
     * trailer.
     */
    RpcAlterContextPdu(RpcBindPdu bind, long allocHint, String serverName) {
        uuid = bind.getUuid();
        majorVersion = bind.getMajorVersion();
        maxXmitFrag = bind.getMaxXmitFrag();
        maxRecvFrag = bind.getMaxRecvFrag();
        sequence = bind.getSequence();
        this.allocHint = allocHint;
        this.serverName = serverName;
        authContextId = bind.getAuthContextId();
        flags = bind.getFlags();
        if (bind.getAuthLength() != 0) {
            authLength = AUTH_BLOCK_SIZE;
        }
    }

    /**
     * Message type for the outgoing header is value 4 of the IRpcCommonHeader that
     * InternalInstanciator returns for this object.
     */
    int getHeaderType() {
        final IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return header.getValue(4);
    }

    void writeBody(CdrOutput output)
            throws IOException {
        output.begin(getTag());
        final IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        new PacketHeader(getHeaderType(), header.getValue(26), sequence).writeTo(output);
        output.writeShort(maxXmitFrag, decode(""), decode(""));
        output.writeShort(maxRecvFrag, decode(""), decode(""));
        // allocHint takes the 32-bit field after the two frame sizes, the same field the reading
        // constructor reads back into allocHint.
        output.writeInt(allocHint, decode(""), decode(""));
        output.begin(decode(""));
        // Written as a 16-bit count of Java chars followed by the string, so serverName must be
        // non-null; the reading constructor treats that count as a byte length to skip.
        output.writeShort(serverName.length(), decode(""), decode(""));
        output.writeString(serverName, decode(""));
        output.end();
        // Aligning to 4 here makes the result list start on a 4-byte boundary whatever the name
        // length is.
        output.setPadding(true);
        output.align(4);
        output.begin(decode(""));
        // Result list with one entry and two zero fields, matching the count of 1 that the reading
        // constructor insists on.
        output.writeByte(1, decode(""), decode(""));
        output.writeByte(0, decode(""), decode(""));
        output.writeShort(0, decode(""), decode(""));
        output.begin(decode(""));
        // Result 0 with reason 0 is the only combination a reader accepts without throwing.
        output.writeShort(0, decode(""), decode(""));
        output.writeShort(0, decode(""), decode(""));
        output.begin(decode(""));
        output.writeUuid(uuid, decode(""));
        output.writeInt((long) majorVersion, decode(""), decode(""));
        output.end();
        output.end();
        output.end();

        // Bit 4 of the flags copied from the bind chooses between payload lengths, offset 48 and
        // altered flags, or zero lengths, offset 40 and the flags unchanged.
        final boolean authFlag = (flags & 4L) != 0L;

        if (authLength != 0) {
            // Any exception from NTLMAuthenticate is logged and swallowed so the trailer is still
            // written; ntlmPayload stays empty unless getPayload completed, and challenge may
            // remain null.
            try {
                ntlmPayload = "";
                if (ntlmCredentials != null) {
                    ntlmAuth = new NTLMAuthenticate(ntlmCredentials);
                    this.challenge = ntlmAuth.getChallenge();
                    ntlmPayload = ntlmAuth.getPayload();
                }
            } catch (Exception ex) {
                Log.log(Messages.translate(Messages.INITIALIZING_AUTH_EXCEPTION, ex));
            }

            output.begin(decode(""));
            output.writeByte(10, decode(""), decode(""));
            output.writeByte(2, decode(""), decode(""));
            output.writeByte(0, decode(""), decode(""));
            output.writeByte(0, decode(""), decode(""));
            output.writeInt(authContextId, decode(""), decode(""));
            // Start mark for authLength; the four single bytes and authContextId written just
            // before it are not counted.
            int i = output.getPosition();
            output.writeString(decode(""), decode(""));
            output.align(4);
            output.writeInt(2L, decode(""), decode(""));
            if (authFlag) {
                output.writeShort(ntlmPayload.length(), decode(""), decode(""));
                output.writeShort(ntlmPayload.length(), decode(""), decode(""));
                output.writeInt(48L, decode(""), decode(""));
                // Sets bit 0x10000 and clears bit 1, so for example flags 0x5 are written as
                // 0x10004.
                output.writeInt((flags | 0x10000L) & ~1L, decode(""), decode(""));
            } else {
                output.writeShort(0, decode(""), decode(""));
                output.writeShort(0, decode(""), decode(""));
                output.writeInt(40L, decode(""), decode(""));
                output.writeInt(flags, decode(""), decode(""));
            }
            // Fallback when no challenge was obtained: 8 bytes from the shared SecureRandom.
            if (challenge == null) {
                challenge = new byte[8];
                random.nextBytes(challenge);
            }
            output.writeBytes(challenge, 0, 8, decode(""));
            // The second 8-byte field is always zero, and the field keeps this zero array, so a
            // later writeBody on the same object finds challenge non-null and writes zeros in both
            // fields.
            challenge = new byte[8];
            output.writeBytes(challenge, 0, 8, decode(""));
            if (authFlag) {
                output.writeInt(0L, decode(""), decode(""));
                // first decimal digit of the payload length
                output.writeInt((long) (ntlmPayload.length() + "").charAt(0), decode(""),
                        decode(""));
                output.writeString(ntlmPayload, decode(""));
            }
            output.end();
            // Byte count from the mark to here, replacing the 40 set by the constructor.
            authLength = output.getPosition() - i;
        }
        output.end();
    }

    /**
     * Parses a reply body whose PacketHeader the caller has already read; header.getOffset()
     * decides whether an auth trailer follows.
     */
    RpcAlterContextPdu(CdrInput input, PacketHeader header, RpcAuthVerifier authVerifier)
            throws IOException {
        input.begin(getTag());
        maxXmitFrag = input.readShort(decode(""), decode(""));
        maxRecvFrag = input.readShort(decode(""), decode(""));
        allocHint = input.readInt(decode(""), decode(""));
        input.begin(decode(""));
        // The server name's 16-bit length is read and that many bytes are skipped.
        input.readBytes(input.readShort(decode(""), decode("")), decode(""));
        input.end();
        input.align(4);
        input.begin(decode(""));
        int resultCount = input.readByte(decode(""), decode(""));
        input.readByte(decode(""), decode(""));
        input.readShort(decode(""), decode(""));
        // Only a single-entry list is accepted; a count of 2, for example, throws before any entry
        // is read.
        if (resultCount != 1) {
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT,
                    Integer.toString(resultCount)));
        }
        input.begin(decode(""));
        int result = input.readShort(decode(""), decode(""));
        int reason = input.readShort(decode(""), decode(""));
        // A nonzero result is logged and thrown with both result and reason; on zero, the UUID and
        // version that follow are read and discarded.
        if (result != 0) {
            Log.log(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, result, reason));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, result, reason));
        } else {
            input.begin(decode(""));
            input.readUuid(decode(""), decode(""));
            input.readInt(decode(""), decode(""));
            input.end();
            input.end();
            input.end();
            // The trailer is parsed only when the header's offset field is nonzero, the same field
            // RpcBindPdu.readBody takes as the auth length.
            if (header.getOffset() != 0) {
                readAuth(input, authVerifier);
            }
            input.end();
            return;
        }
    }

    /**
     * Skips the four one-byte fields before the auth context id, keeps that id, and leaves the
     * rest of the section to authVerifier.read.
     */
    void readAuth(CdrInput input, RpcAuthVerifier authVerifier)
            throws IOException {
        input.begin(decode(""));
        input.readByte(decode(""), decode(""));
        input.readByte(decode(""), decode(""));
        input.readByte(decode(""), decode(""));
        input.readByte(decode(""), decode(""));
        authContextId = input.readInt(decode(""), decode(""));
        readAuthVerifier(input, authVerifier);
        input.end();
    }

    void readAuthVerifier(CdrInput input, RpcAuthVerifier authVerifier)
            throws IOException {
        authVerifier.read(input);
    }

    /**
     * XORs each char with a key picked by its index modulo 5 (89, 20, 41, 49, 112 in turn), so
     * index 7 uses 41; applying it twice gives back the input, and its results are the string
     * arguments of the begin, read and write calls.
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
                    key = 89;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }

}
