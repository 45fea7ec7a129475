/*
 * Writes and reads one session packet. Writing emits a PacketHeader typed with layout slot 8,
 * eight bytes, and a nested struct holding two control bytes, two zero bytes and the id, followed
 * by the RpcAuthVerifier's own encoding; the byte count of that encoding is kept in bodyLength.
 * Reading skips fixed fields and checks for a message type of 3. It then reads a table of length
 * and offset entries and uses the lengths to pull out the label, tag, address, key data and
 * signature that follow.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class SessionMessage implements Encodable {

    int getLength() {
        return bodyLength;
    }

    RpcAuthVerifier session;

    long id;

    int bodyLength;

    byte[] keyData;

    byte[] signature;

    String label;

    String tag;

    String address;

    SessionMessage(RpcAuthVerifier session, long id) {
        this.session = session;
        this.id = id;
    }

    final void writeTo_(final CdrOutput out) throws IOException {
        out.beginStruct(decodeString(""));
        IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        final PacketHeader packet = new PacketHeader(header.getValue(8), 0, 0);
        packet.writeTo_(out);
        out.writeBytes(new byte[] {}, 0, 8, decodeString(""));
        out.beginStruct(decodeString(""));
        final int controlCode = 10;
        final int inputBufferSize = 2;
        out.writeByte(controlCode, decodeString(""), decodeString(""));
        out.writeByte(inputBufferSize, decodeString(""), decodeString(""));
        out.writeByte(0, decodeString(""), decodeString(""));
        out.writeByte(0, decodeString(""), decodeString(""));
        out.writeLong(id, decodeString(""), decodeString(""));
        // bodyLength is the gap between the stream positions around session.encode; for example,
        // positions 40 and 96 give 56. getLength means something only after writeTo_ has run.
        final int start = out.position();
        session.encode(out);
        bodyLength = out.position() - start;
        out.endStruct();
        out.endStruct();
    }

    private static String decodeString(String line) {
        char[] characters = line.toCharArray();
        int endIndex = characters.length;
        for (int index = 0; index < endIndex; index = index + 1) {
            char value = characters[index];
            characters[index] = (char) (value ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 39 : 10) : (int) 81) : (int) 86) : 107));
        }

        return new String(characters);
    }

    SessionMessage(CdrInput in, PacketHeader header) throws IOException {
        in.beginStruct(decodeString(""));
        in.readBytes(new byte[4], decodeString(""));
        int unused = 1;
        in.beginStruct(decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readByte(decodeString(""), decodeString(""));
        in.readLong(decodeString(""), decodeString(""));
        in.beginStruct(decodeString(""));
        in.readBytes(new byte[8], decodeString(""));
        long type = in.readLong(decodeString(""), decodeString(""));
        // Any type other than 3 is logged and the constructor returns early, leaving label, tag,
        // address, keyData and signature null.
        if (type != 3) {
            Log.error(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(type)));
            return;
        }
        // Each table entry is a short length, a second short and a long; only the lengths are
        // kept, plus the long of the third entry.
        int hashLen = in.readShort(decodeString(""), decodeString(""));
        in.readShort(decodeString(""), decodeString(""));
        in.readLong(decodeString(""), decodeString(""));
        int sigLen = in.readShort(decodeString(""), decodeString(""));
        in.readShort(decodeString(""), decodeString(""));
        in.readLong(decodeString(""), decodeString(""));
        int labelLen = in.readShort(decodeString(""), decodeString(""));
        in.readShort(decodeString(""), decodeString(""));
        long version = in.readLong(decodeString(""), decodeString(""));
        int tagLen = in.readShort(decodeString(""), decodeString(""));
        in.readShort(decodeString(""), decodeString(""));
        in.readLong(decodeString(""), decodeString(""));
        int addressLen = in.readShort(decodeString(""), decodeString(""));
        in.readShort(decodeString(""), decodeString(""));
        in.readLong(decodeString(""), decodeString(""));
        // A version of 52 selects a shorter layout: it has no pad entry and no options long, reads
        // its text with readString, and skips no pad bytes at the end.
        final boolean slowMagicString = version == 52;
        if (slowMagicString) {
            Log.log(3, decodeString(""));
        }
        long optionsValue = 0;
        boolean unicodeEncoding = true;
        int padLen = 0;
        if (!slowMagicString) {
            padLen = in.readShort(decodeString(""), decodeString(""));
            in.readShort(decodeString(""), decodeString(""));
            in.readLong(decodeString(""), decodeString(""));
            optionsValue = in.readLong(decodeString(""), decodeString(""));
            unicodeEncoding = (optionsValue & 0x00000001) == 0;
        }
        // Options bit 0x02000000 causes an extra 8-byte string to be read and dropped before the
        // label.
        if ((optionsValue & 0x02000000) != 0) {
            in.readString(8, decodeString(""));
        }
        // Lengths are byte counts: readString takes them as they are, while readChars, chosen when
        // options bit 0 is set, takes them halved, so a labelLen of 10 reads 5 chars.
        label = (unicodeEncoding ? in.readString(labelLen, decodeString("")) : in.readChars(decodeString(""), labelLen / 2));
        tag = (unicodeEncoding ? in.readString(tagLen, decodeString("")) : in.readChars(decodeString(""), tagLen / 2));
        address = (unicodeEncoding ? in.readString(addressLen, decodeString("")) : in.readChars(decodeString(""), addressLen / 2));
        // keyData and signature are sized from hashLen and sigLen, so a zero length gives an empty
        // array.
        keyData = new byte[hashLen];
        in.readBytes(keyData, decodeString(""));
        signature = new byte[sigLen];
        in.readBytes(signature, decodeString(""));
        if (!slowMagicString) {
            // The pad bytes are read into an array that is then dropped, only to move past them.
            in.readBytes(new byte[padLen], decodeString(""));
        }
        in.endStruct();
        in.endStruct();
        in.endStruct();
    }
}
