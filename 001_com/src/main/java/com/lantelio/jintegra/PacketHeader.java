/*
 * Models the fixed header at the front of each packet and provides static helpers that read or
 * patch fields in a raw header buffer. writeTo_ writes two layout bytes, the type, the flags, four
 * payload bytes, the size, the offset and, unless the type equals layout slot 8, a sequence long.
 * The reading constructor follows the same layout but always reads the long. The static helpers
 * use fixed places: flags at indexes 3 and 4, the type at 2, the lengths at 8 and 10, and the
 * sequence at 12, with the byte order supplied by the caller.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PacketHeader implements Encodable {

    int getSize() {
        return size;
    }

    int getOffset() {
        return offset;
    }

    int getMessageType() {
        return messageType;
    }

    long getSequenceNumber() {
        return sequence;
    }

    boolean hasFlag() {
        IRpcCommonHeader layout = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // True only when every bit of the slot-27 mask is set in flags, whereas isFlagged accepts
        // any one of those bits.
        return (flags & layout.getValue(27)) == layout.getValue(27);
    }

    private static final int SIZE_OFFSET = 8;

    private static final int LENGTH_OFFSET = 10;

    private static final int SEQUENCE_OFFSET = 12;

    private static final int FLAG_INDEX = 3;

    private static final int SECOND_FLAG_INDEX = 4;

    /**
     *  Tests a flag bit in byte 3 of the buffered header.
     */
    static boolean isFlagged(final byte[] buffer) throws IOException {
        IRpcCommonHeader layout_0 = (IRpcCommonHeader)InternalInstanciator.getObj(new HeaderLayoutA());
        final byte flags = buffer[FLAG_INDEX];
        // The mask comes from a fresh HeaderLayoutA, not from a header instance, so this helper
        // needs only the raw buffer.
        return (flags & layout_0.getValue(27)) != 0;
    }

    /**
     *  Tests the high four bits of byte 4 of the buffered header.
     */
    static boolean hasExtension(final byte[] buffer) {
        if (buffer.length < 4) {
            int unused = 1;
        }
        // The length check above has no effect on the result. For example, byte 4 equal to 0x10
        // gives true and 0x0F gives false.
        return (buffer[SECOND_FLAG_INDEX] & 0xF0) != 0;
    }

    /**
     *  Return the byte at index 2 of the buffer.
     */
    static byte getTypeByte(final byte[] buffer) throws IOException {
        final byte packetType = buffer[2];
        return packetType;
    }

    /**
     *  Return the two-byte value found at offset 8.
     */
    static int readLength(final byte[] buffer, final boolean littleEndian) throws IOException {
        // Reads exactly bytes 8 and 9, and littleEndian decides which one is high: 0x48,0x00 gives
        // 72 little-endian and 18432 big-endian.
        final ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer, SIZE_OFFSET, 2);
        CdrInput in = new CdrInput(littleEndian, byteStream, null);
        return in.readShort(null, null);
    }

    /*
     * Private state
     */
    private int messageType;

    private int flags;

    /**
     * These are the four bytes written after the flags; the reading constructor passes this same
     * array to readBytes.
     */
    private byte[] payload = {0x10, 0, 0, 0};

    private int size = 72;

    private int offset;

    private long sequence;

    /**
     * Return the long found at the specified offset.
     */
    static long readSequence(final byte[] buffer, final boolean littleEndian) throws IOException {
        return CdrInput.readLongAt(littleEndian, buffer, SEQUENCE_OFFSET);
    }

    /**
     * Tests another flag bit in byte 3 of the buffered header.
     */
    static boolean isSecure(final byte[] buffer) throws IOException {
        IRpcCommonHeader layout = (IRpcCommonHeader)InternalInstanciator.getObj(new HeaderLayoutB());
        return (buffer[FLAG_INDEX] & layout.getValue(25)) != 0;
    }

    static void writeLengths(byte[] buffer, int length, int length2, final boolean littleEndian) throws IOException {
        // Both values are encoded in the chosen byte order; encoded bytes 0-1 go to offset 8 and
        // bytes 2-3 to offset 10, so the buffer must hold at least 12 bytes.
        final CdrOutput out = new CdrOutput(littleEndian, null);
        out.writeShort(length, null, null);
        out.writeShort(length2, null, null);
        final byte[] bytes = out.toByteArray();
        System.arraycopy(bytes, 0, buffer, SIZE_OFFSET, 2);
        System.arraycopy(bytes, 2, buffer, LENGTH_OFFSET, 2);
    }

    PacketHeader(int type, int flags_0, long sequence) throws IOException {
        // The shorter constructors default the size and the offset to 0.
        this(type, flags_0, sequence, 0, 0);
    }

    PacketHeader(int type, int flags_0, long sequence, int size) throws IOException {
        this(type, flags_0, sequence, size, 0);
    }

    PacketHeader(int type, int flags_0, long sequence, int size, int offset) throws IOException {
        messageType = type;
        flags = flags_0;
        this.size = size;
        this.offset = offset;
        this.sequence = sequence;
    }

    final void writeTo_(final CdrOutput out) throws IOException {
        out.beginStruct(decodeString(""));
        IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        out.writeByte(header.getValue(22), decodeString(""), decodeString(""));
        out.writeByte(header.getValue(23), decodeString(""), decodeString(""));
        out.writeByte(messageType, decodeString(""), decodeString(""));
        out.writeByte(flags, decodeString(""), decodeString(""));
        out.writeBytes(payload, 0, 4, decodeString(""));
        out.writeShort(size, decodeString(""), decodeString(""));
        out.writeShort(offset, decodeString(""), decodeString(""));
        // A packet whose type equals layout slot 8 is written without the sequence long;
        // SessionMessage builds its header with that type.
        if (messageType != header.getValue(8)) {
            out.writeLong(sequence, decodeString(""), decodeString(""));
        }
        out.endStruct();
    }

    private static String decodeString(String line) {
        // Uses the same XOR-by-index-mod-5 scheme as the other classes, with its own five
        // constants.
        char[] characters = line.toCharArray();
        int endIndex = characters.length;
        for (int index = 0; index < endIndex; index = index + 1) {
            char value = characters[index];
            characters[index] = (char) (value ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 31 : 13) : (int) 111) : (int) 9) : 87));
        }

        return new String(characters);
    }

    PacketHeader(CdrInput in) throws IOException {
        in.beginStruct(decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        messageType = in.readByte(decodeString(""), decodeString(""));
        flags = in.readByte(decodeString(""), decodeString(""));
        in.readBytes(payload, decodeString(""));
        size = in.readShort(decodeString(""), decodeString(""));
        offset = in.readShort(decodeString(""), decodeString(""));
        // Unlike writeTo_, reading always takes the sequence long, whatever the message type.
        sequence = in.readLong(decodeString(""), decodeString(""));
        in.endStruct();
    }
}
