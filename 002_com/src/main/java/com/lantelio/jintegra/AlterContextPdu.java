/*
 * Builds and parses the alter-context packet by reusing the bind body writer and ack parser from
 * its parent class. It changes three things: the packet type written in the header, the packet
 * name, and the auth block. The auth block is a fixed byte layout rather than credentials from a
 * provider. Parsing expects the caller to have read the header already.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class represents the RPC alter context and the corresponding ACK packet.
 */
final class AlterContextPdu extends BindPdu {
    
    /**
     * Passes a null auth provider, so the inherited auth field is null for packets built this way.
     */
    AlterContextPdu(Uuid interfaceId, int interfaceVersion, 
            ConnectionHandler2 connectionHandler) {
        super(interfaceId, interfaceVersion, connectionHandler, null);
    }
    
    String getPduName() { return decodeString2(""); }

    /**
     * Uses common-header value 6 as the packet type, where the parent class uses value 3.
     */
    void writeFragment(NdrWriter stream, long callId) throws IOException {
        new PduHeader(((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(6), 
            0, callId).writeTo(stream);
    }
    
    /**
     * The header is read by the caller; this reads only the ack body, and the implicit no-argument
     * parent constructor leaves every field at its default first.
     */
    AlterContextPdu(NdrReader stream, PduHeader header) throws IOException {
        stream.begin(getPduName());
        readAckBody(stream, header);
        stream.end();
    }

    /** Writes a fixed auth token instead of using an auth provider. */
    void writeAuth(NdrWriter stream) throws IOException {
        stream.begin(decodeString2(""));
        // Taken after begin(), so authLength counts only the bytes written below.
        int posBefore = stream.getPosition();
        // Arrays.copyOf pads with zeros or truncates to exactly 7 bytes, so the field width does
        // not depend on the string.
        stream.writeBytes(Arrays.copyOf(decodeString2("").getBytes(), 7), 0, 7, decodeString2(""));
        stream.writeUInt8(0, decodeString2(""), decodeString2(""));
        stream.writeLong(3, decodeString2(""), decodeString2(""));
        
        // The 52 bytes are all zero except the single byte at index 40.
        byte [] bytes = new byte [52] ;
        bytes[40] = 0x17 ;
        stream.writeBytes(bytes, 0, bytes.length, decodeString2(""));
        
        stream.end();
        authLength = stream.getPosition() - posBefore;
    }

    /**
     * XORs each character with a key chosen by index modulo 5, cycling through five keys; applying
     * it twice returns the input.
     */
    private static String decodeString2(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= ((i % 5) == 0 ? 0x22 : ((i % 5) == 1 ? 0x44
                : ((i % 5) == 2 ? 0x4e : ((i % 5) == 3 ? 0x29 : 0x5c))));
        }
        return new String(chars);
    }
}
