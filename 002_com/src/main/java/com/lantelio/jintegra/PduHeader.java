/*
 * Models the common header at the start of each RPC PDU. An instance holds the packet type, flags,
 * data representation, fragment and auth lengths and call id. It is filled either from explicit
 * constructor values or by reading from an NdrReader, and writeTo writes it back out. Static
 * helpers instead read or patch raw packet bytes at fixed offsets, so a caller can classify or fix
 * up a packet without parsing it. Version bytes and flag masks come from an IRpcCommonHeader
 * obtained through InternalInstanciator.getObj, using this or, in static methods, a
 * HeaderConstantsA or HeaderConstantsB instance.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PduHeader implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{   
    // byte offsets within a raw PDU
    private static final int FRAG_LENGTH_INDEX = 8;
    private static final int AUTH_LENGTH_INDEX = 10;
    private static final int CALL_ID_INDEX = 12;
    private static final int FLAGS_INDEX = 3;
    private static final int DATA_REP_INDEX = 4;

    /**
     * Default data representation; the reading constructor overwrites these four bytes in place.
     */
    private byte[] dataRep = {0x10, 0, 0, 0};
    private int packetType;
    private int flags;

    private int fragLength = 0x48;
    private int authLength;
    private long callId;

    int getFragLength() { return fragLength; }
    int getAuthLength() { return authLength; }
    int getPacketType() { return packetType; }
    long getCallId() { return callId; }

    boolean hasFlags()

    {
        IRpcCommonHeader headers = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // Requires every bit of mask 27 to be set, whereas isFragmentFlagSet accepts any single
        // bit of the same mask.
        return ((flags & headers.getValue(27)) == headers.getValue(27));
    }

    static boolean isFragmentFlagSet(byte[] packet) throws IOException
    {
        IRpcCommonHeader constants = (IRpcCommonHeader)InternalInstanciator.getObj(new HeaderConstantsA());
        return ((packet[FLAGS_INDEX] & constants.getValue(27)) != 0);
    }

    static boolean isExtended(byte[] packet)
    {
        // A packet too short to hold the data representation byte is treated as not extended.
        if (packet.length <= DATA_REP_INDEX)
            return false;
        // Tests the high nibble of byte 4; with the default data representation 0x10, 0x10 & 0xf0
        // = 0x10, so the result is true.
        return (packet[DATA_REP_INDEX] & 0xf0) != 0;
    }

    static byte getPacketType(byte[] packet) throws IOException
    {
        // Returned as a signed byte, so type values of 0x80 or more come back negative.
        return (packet[2]);
    }

    static int readFragLength(byte[] packet, boolean bigEndian) throws IOException
    {
        // The reader sees only the two bytes at offset 8; bytes 0x48, 0x00 read little-endian give
        // 72.
        ByteArrayInputStream in = new ByteArrayInputStream(packet, FRAG_LENGTH_INDEX, 2);
        NdrReader r = new NdrReader(bigEndian, in, null);
        return r.readUnsignedShort(null,null);
    }

    static long readCallId(byte[] packet, boolean bigEndian) throws IOException
    {
        return NdrReader.decodeUnsignedInt(bigEndian, packet, CALL_ID_INDEX);
    }

    static boolean isLastFragment(byte[] packet) throws IOException
    {
        IRpcCommonHeader constants = (IRpcCommonHeader)InternalInstanciator.getObj(new HeaderConstantsB());
        // Tests mask 25, not mask 27, which the fragment checks use.
        return ((packet[FLAGS_INDEX] & constants.getValue(25)) != 0);
    }

    static void writeLengths(byte[] bytes, int fragmentLength, int authLen, boolean bigEndian) throws IOException
    {
        // Encodes both values in the requested byte order into a fresh writer, then copies bytes
        // 0–1 to offset 8 and bytes 2–3 to offset 10; the packet must be at least 12 bytes long.
        NdrWriter w = new NdrWriter(bigEndian, null);
        w.writeUInt16(fragmentLength, null, null);
        w.writeUInt16(authLen, null, null);
        byte[] wBytes = w.getBytes();
        System.arraycopy(wBytes, 0, bytes, FRAG_LENGTH_INDEX, 2);
        System.arraycopy(wBytes, 2, bytes, AUTH_LENGTH_INDEX, 2);
    }

    PduHeader(int type, int recFlags, long cid) throws IOException
    {
        // Fragment and auth lengths default to zero.
        this(type, recFlags, cid, 0, 0);
    }

    PduHeader(int type, int recFlags, long cid, int fragLen) throws IOException
    {
        this(type, recFlags, cid, fragLen, 0);
    }

    PduHeader(int type, int recFlags, long cid, int fragLen, int authLen) throws IOException
    {
        packetType = type;
        flags = recFlags;
        fragLength = fragLen;
        authLength = authLen;
        callId = cid;
    }

    final void writeTo(NdrWriter out) throws IOException
    {
        out.begin(decodeString(""));
        IRpcCommonHeader headers = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        out.writeUInt8(headers.getValue(22), decodeString(""), decodeString(""));
        out.writeUInt8(headers.getValue(23), decodeString(""), decodeString(""));
        out.writeUInt8(packetType, decodeString(""), decodeString(""));
        out.writeUInt8(flags, decodeString(""), decodeString(""));
        out.writeBytes(dataRep, 0, 4, decodeString(""));
        out.writeUInt16(fragLength, decodeString(""), decodeString(""));
        out.writeUInt16(authLength, decodeString(""), decodeString(""));
        // For the packet type given by constant 8 the call id is omitted, so that header is
        // shorter than the header of any other type.
        if (packetType != headers.getValue(8))
        {
            out.writeLong(callId, decodeString(""), decodeString(""));
        }
        out.end();
    }

    PduHeader(NdrReader in) throws IOException
    {
        in.begin(decodeString(""));
          // The version bytes are consumed but not kept.
          in.readUnsignedByte(decodeString(""), decodeString(""));  // version
          in.readUnsignedByte(decodeString(""), decodeString(""));  // minor version
          packetType = in.readUnsignedByte(decodeString(""), decodeString(""));
          flags = in.readUnsignedByte(decodeString(""), decodeString(""));
          in.readBytes(dataRep, decodeString(""));
          fragLength = in.readUnsignedShort(decodeString(""), decodeString(""));
          authLength = in.readUnsignedShort(decodeString(""), decodeString(""));
          // The call id is always read here, even for the type whose writeTo leaves it out.
          callId = in.readUnsignedInt(decodeString(""), decodeString(""));
        in.end();
    }
 // XOR-decodes an obfuscated string literal
 private static String decodeString(String s) {
  StringBuffer sb = new StringBuffer(s.length());
  char[] c = s.toCharArray();
  for (int i=0, n=c.length; i < n; i++)
    sb.append((char)(c[i]^"/3N%W".charAt(i%5)));
  return sb.toString();
}
}
