/*
 * Represents the RPC request that follows a successful bind, and parses the matching response. The
 * first constructor copies the peer fragment sizes, call id, alloc hint and flags from a parsed
 * BindPdu. The parsing constructor checks the result and acceptance codes and passes any auth
 * trailer to an AuthProvider. write() emits the header, the context block and, when authLength is
 * nonzero, an auth trailer. That trailer holds an 8-byte nonce and, depending on the
 * REQUEST_TARGET flag, a host name.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * This class represents an RPC PDU.
 */
class RpcPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    /** The interface used. */
    private Uuid interfaceId;
    /** The interface version used. */
    private int interfaceVersion;

    /**
     * Copied from the peer's ack when built from a bind; read from the stream when parsing.
     */
    int maxXmitFrag;
    int maxRecvFrag;

    final int getAuthLength() {
        return authLength;
    }

    boolean hasCredentials() {
        return hasCredentials;
    }

    long getAuthContextId() {
        return authContextId;
    }

    long getAllocHint() {
        return allocHint;
    }

    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    /** Identifier for RPC calls on this channel */
    long callId;
    long authContextId;
    long allocHint;
    int authLength;
    boolean hasCredentials = false;
    String principal;
    long flags;
    NTLMAuthenticate ntlmAuthenticate;
    String ntlmHost;
    byte[] nonce;
    
    /**
     * Common-header value 4 is written as this packet's type.
     */
    int getAuthTypeValue() {
        IRpcCommonHeader  obj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return obj.getValue(4);
    }
    /** Passed to NTLMAuthenticate when the auth data is written. */
    private static String ntlmUser = Environment.readHostName(); 
        
    RpcPdu(BindPdu bind, long authContextId, String principal) {
        this.interfaceId = bind.getInterfaceId();
        this.interfaceVersion = bind.getInterfaceVersion();
        this.maxXmitFrag = bind.getPeerMaxXmitFrag();
        this.maxRecvFrag = bind.getPeerMaxRecvFrag();
        this.callId = bind.getCallId();
        this.authContextId = authContextId;
        this.principal = principal;
        this.allocHint = bind.getAllocHint();
        this.flags = bind.getFlags();
        // 40 is only a marker that enables the auth trailer in write(), which then replaces it
        // with the measured length.
        if (bind.getAuthLength() != 0)
            this.authLength = DEFAULT_AUTH_LENGTH;
    }
    
    /**
     * The header is read by the caller, which passes it here only so that its auth length can
     * decide whether a trailer follows.
     */
    RpcPdu(NdrReader stream, PduHeader header,
            AuthProvider authProvider) throws IOException {
        stream.begin(getPduName());

        maxXmitFrag = stream.readUnsignedShort(decodeString(""), decodeString(""));
        maxRecvFrag = stream.readUnsignedShort(decodeString(""), decodeString(""));
        
        authContextId = stream.readUnsignedInt(decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        // The name is length-prefixed and its bytes are skipped; align(4) afterwards matches the
        // padding that write() emits.
        int nameLen = stream.readUnsignedShort(decodeString(""), decodeString(""));
        stream.readFixedString(nameLen, decodeString(""));
        stream.end();

        stream.align(4);

        stream.begin(decodeString(""));

        int result = stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedShort(decodeString(""), decodeString(""));

        // Any result other than 1 aborts with a RuntimeException carrying the received value.
        if (result != 1)
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT, 
                    Integer.toString(result)));
        
        stream.begin(decodeString(""));
        int acceptance = stream.readUnsignedShort(decodeString(""), decodeString(""));
        int reason = stream.readUnsignedShort(decodeString(""), decodeString(""));
        // A nonzero acceptance is logged together with the reason code and then thrown.
        if (acceptance != 0) {
            Log.logError(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptance, reason));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptance, reason));
        }
        
        stream.begin(decodeString(""));
        stream.readUuid(decodeString(""), decodeString(""));
        stream.readUnsignedInt(decodeString(""), decodeString(""));
        stream.end();
        stream.end();
        stream.end();
        if (header.getAuthLength() != 0)
            readAuthTrailer(stream, authProvider);
        stream.end();
    }

    /**
     * Skips four single bytes, overwrites allocHint with the received value, and hands the rest of
     * the trailer to the provider.
     */
    void readAuthTrailer(NdrReader stream,
            AuthProvider ntlm) throws IOException {
        stream.begin(decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        stream.readUnsignedByte(decodeString(""), decodeString(""));
        allocHint = stream.readUnsignedInt(decodeString(""), decodeString(""));
        readAuthData(stream, ntlm);
        stream.end();
    }
    
    void readAuthData(NdrReader stream, AuthProvider ntlm) throws IOException {
    	ntlm.receiveCredentials(stream);
    }

    /**
     * Shared by all instances; used only when no nonce was obtained from NTLMAuthenticate.
     */
    static Random random = new SecureRandom();
    
    void write(NdrWriter stream) throws IOException {
        stream.begin(getPduName());
        IRpcCommonHeader obj = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // The packet type comes from common-header value 4 and the second header value comes from
        // common-header value 26.
        new PduHeader(getAuthTypeValue(), obj.getValue(26),
            callId).writeTo(stream);
        
        stream.writeUInt16(maxXmitFrag, decodeString(""), decodeString(""));
        stream.writeUInt16(maxRecvFrag, decodeString(""), decodeString(""));
        
        stream.writeLong(authContextId, decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        // The prefix is the principal's character count, and the principal must be non-null.
        stream.writeUInt16(principal.length(), decodeString(""), decodeString(""));
        stream.writeRawString(principal, decodeString(""));
        stream.end();
        
        // Pads to a multiple of 4, which the parser mirrors with align(4).
        stream.setAligned(true);
        stream.writePadding(4);
        
        stream.begin(decodeString(""));
        stream.writeUInt8(1, decodeString(""), decodeString(""));
        stream.writeUInt8(0, decodeString(""), decodeString(""));
        stream.writeUInt16(0, decodeString(""), decodeString(""));
        stream.begin(decodeString(""));
        // Writes a zero context id and a zero 16-bit value, unlike the bind, which sends the
        // handler's context id.
        stream.writeUInt16(0, decodeString(""), decodeString(""));
        stream.writeUInt16(0, decodeString(""), decodeString(""));
        
        stream.begin(decodeString(""));
        stream.writeUuid(interfaceId, decodeString(""));
        stream.writeLong(interfaceVersion, decodeString(""), decodeString(""));
        
        stream.end();
        stream.end();
        stream.end();

        // The REQUEST_TARGET bit in the flags copied from the bind chooses which auth layout is
        // written below.
        boolean specialChallengeMode = ((flags & PureAuth.REQUEST_TARGET) != 0);
        
        if (authLength != 0) {

            // Any failure is only logged. ntlmHost keeps the value assigned just before, and nonce
            // keeps whatever it held before, which falls back to random bytes if it is null.
            try {
                ntlmHost = "";
                if(ntlmUser != null) {
                    ntlmAuthenticate = new NTLMAuthenticate(ntlmUser);
                    nonce = ntlmAuthenticate.negotiate();
                    ntlmHost = ntlmAuthenticate.getServerName();
                }
            } catch (Exception e) {
                Log.logError(Messages.translate(Messages.INITIALIZING_AUTH_EXCEPTION, e));
            }
            
            stream.begin(decodeString(""));
            stream.writeUInt8(BindPdu.AUTH_TYPE_NTLM, decodeString(""), decodeString(""));
            stream.writeUInt8(2, decodeString(""), decodeString(""));
            stream.writeUInt8(0, decodeString(""), decodeString(""));
            stream.writeUInt8(0, decodeString(""), decodeString(""));
            stream.writeLong(allocHint, decodeString(""), decodeString(""));
            
            // Taken after the trailer header, so the final authLength counts from the 7-byte field
            // onward.
            int posBefore = stream.getPosition();
            stream.writeBytes(Arrays.copyOf(decodeString("").getBytes(), 7), 0, 7, decodeString(""));
    
            stream.writePadding(4);
            stream.writeLong(2, decodeString(""), decodeString(""));
            
            // Writes the host length twice, offset 48, then the flags with bit 0x00010000 set and
            // bit 0 cleared; for example, flags 0x00000201 become 0x00010200.
            if (specialChallengeMode) {
            	
            stream.writeUInt16(ntlmHost.length(), decodeString(""), decodeString(""));
            stream.writeUInt16(ntlmHost.length(), decodeString(""), decodeString(""));
            stream.writeLong(48, decodeString(""), decodeString(""));
            stream.writeLong((flags | 0x00010000) & ~1, decodeString(""), decodeString(""));
            
            }
            // Runs when REQUEST_TARGET is clear; when the bit is set, it also runs if
            // Dispatch.controlFlag is nonzero, so both blocks are then written.
            if (!specialChallengeMode || Dispatch.controlFlag != 0) {
            
            stream.writeUInt16(0, decodeString(""), decodeString(""));
            stream.writeUInt16(0, decodeString(""), decodeString(""));
            stream.writeLong(40, decodeString(""), decodeString(""));
            stream.writeLong(flags, decodeString(""), decodeString(""));
            }
            
            // Eight random bytes replace a missing nonce so that the field always has its full
            // width.
            if (nonce == null) {
                nonce = new byte [8];
                random.nextBytes(nonce);
            }
            
            stream.writeBytes(nonce, 0, 8, decodeString(""));
            // The second 8-byte field is all zeros, and the nonce field is left holding this zero
            // array afterwards.
            nonce = new byte [8];
            stream.writeBytes(nonce, 0, 8, decodeString(""));
            
            if (specialChallengeMode) {
            	
            stream.writeLong(0, decodeString(""), decodeString(""));
            // The offset is 48 plus the host length; for example, a 6-character host gives 54, and
            // the host bytes follow directly.
            stream.writeLong(48 + ntlmHost.length(), decodeString(""), decodeString(""));
            stream.writeRawString(ntlmHost, decodeString(""));
            
            }       
            stream.end();
            // Replaces the 40 set by the constructor with the actual number of auth bytes written.
            authLength = stream.getPosition() - posBefore;
        }
        stream.end();
    }

    private static final int DEFAULT_AUTH_LENGTH = 40;
    
    String getPduName() { return decodeString(""); }
    
    /**
     * XORs each character with one of five keys picked by index modulo 5; it is its own inverse.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= ((i % 5) == 0 ? 0x62 : ((i % 5) == 1 ? 0x32
                : ((i % 5) == 2 ? 0x06 : ((i % 5) == 3 ? 0x56 : 0x7b))));
        }
        return new String(chars);
    }
}
