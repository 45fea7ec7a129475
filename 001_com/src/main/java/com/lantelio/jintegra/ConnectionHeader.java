/*
 * Encodes and decodes a small connection header. Writing emits a PacketHeader and then a short,
 * two bytes and a long, all inside one struct. Reading takes only the short and, if the stream
 * still has them, the two bytes and the long. The writer gets its sequence from the RpcBindPdu and
 * its short from the call id passed in.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class ConnectionHeader implements Encodable {

    long timestamp;

    int sequenceCount;

    long end;

    ConnectionHeader(RpcBindPdu ctx, int callId) {
        timestamp = ctx.getSequence();
        this.sequenceCount = callId;
    }

    void writeTo_(CdrOutput out) throws IOException {
        out.beginStruct(decodeString(""));
        IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // The packet header gets size 20 and offset 0, and the bind context's sequence becomes its
        // sequence number.
        PacketHeader packetHeader = new PacketHeader(header.getValue(5), header.getValue(26), timestamp, 20);
        packetHeader.writeTo_(out);
        out.writeShort(sequenceCount, decodeString(""), decodeString(""));
        out.writeByte(header.getValue(22), decodeString(""), decodeString(""));
        out.writeByte(header.getValue(23), decodeString(""), decodeString(""));
        // The trailing long is always the constant 5, whatever the context.
        out.writeLong(5L, decodeString(""), decodeString(""));
        out.endStruct();
    }

    private static String decodeString(String line) {
        char[] characters = line.toCharArray();
        int endIndex = characters.length;
        for (int index = 0; index < endIndex; index = index + 1) {
            char value = characters[index];
            characters[index] = (char) (value ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 78 : 88) : (int) 16) : (int) 95) : 53));
        }

        return new String(characters);
    }

    ConnectionHeader(CdrInput in) throws IOException {
        in.beginStruct(decodeString(""));
        sequenceCount = in.readShort(decodeString(""), decodeString(""));
        // A stream that ends right after the short is accepted: the EOFException leaves end at 0,
        // and the struct is still closed below.
        try {
            in.readByte(decodeString(""), decodeString(""));
            in.readByte(decodeString(""), decodeString(""));
            end = in.readLong(decodeString(""), decodeString(""));
        } catch (EOFException ignore) {
        }
        in.endStruct();
    }
}
