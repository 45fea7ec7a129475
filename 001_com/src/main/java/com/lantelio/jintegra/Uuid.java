/*
 * Holds a 128-bit identifier either as lowercase interned text or as separate numeric fields: a
 * 32-bit time low, two 16-bit time fields, two clock-sequence bytes and six node bytes. Instances
 * come from text, from an NdrReader or DataInputStream, or are generated from the clock, a shared
 * counter and a per-process node taken from the local IP address. toString builds and caches the
 * hyphenated text. writeTo parses that text into fields on first use and then writes the fields.
 * toBytes caches that encoding, and both equals and hashCode rest on the interned text.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

public final class Uuid
{
    private long timeLow;
    private int timeMid;
    private int timeHi;
    private int clockSeqHi;
    private int clockSeqLow;
    /**
     * A null node marks an instance built only from text; writeTo checks it to know the numeric
     * fields still need parsing.
     */
    private int[] node = null;
    private int hash;
    /**
     * Cached text, interned so that equals can compare references instead of contents.
     */
    private String text = null;
    /**
     * Shared by every generated instance; toString and oldToString compare node to it by identity
     * to reuse the precomputed nodeHex.
     */
    private static int[] localNode;
    private static String nodeHex;
    private static Object counterLock = new Object();
    /**
     * Guarded by counterLock and kept inside a 14-bit range by the no-argument constructor.
     */
    private static int counter = 0;
    /**
     * Encoding cache filled by toBytes; every later caller gets the same array.
     */
    byte[] bytes;
    static boolean legacyFormat;

    static
    {
        // A 4-byte IPv4 address fills slots 0 to 3 and leaves slots 4 and 5 at zero; a 16-byte
        // address contributes only its first six bytes.
        localNode = new int[6];
        byte[] ip;
        try
        {
            ip = InetAddress.getLocalHost().getAddress();
        }
        catch (Throwable t)
        {
            Log.logMessage(Messages.translate(Messages.CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS, t));
            // Without a usable address, six random bytes give the node instead.
            ip = new byte[6];
            new Random().nextBytes(ip);
        }
        for (int i = 0; i < ip.length && i < 6; i++)
        {
            // Masking turns the signed byte into 0 to 255, so byte -64 becomes 192.
            localNode[i] = (ip[i] & 0xFF);
        }

        StringBuffer b = new StringBuffer();
        for (int i = 0; i < localNode.length; i++)
        {
            // Each byte becomes exactly two hex digits, for example 10 gives "0a" and 192 gives
            // "c0", so nodeHex is always 12 characters.
            b.append((localNode[i] < 0x10 ? "0" : "") + Integer.toHexString(localNode[i] & 0xFF));
        }
        nodeHex = b.toString();

        legacyFormat = false;
        legacyFormat = Environment.useOldUuidFormat();
    }

    private static int parseHex(String text, int i, int n)
    {
        return Integer.parseInt(text.substring(i, n), 16);
    }

    public Uuid(String text)
    {
        // Empty input maps to the all-zero identifier; other text is not checked here, so
        // malformed text only fails later in writeTo.
        if (text.isEmpty()) text = "00000000-0000-0000-0000-000000000000";
        // Lowercasing before interning makes equal identifiers in any letter case share one
        // reference, which equals depends on.
        this.text = text.toLowerCase().intern();
        hash = this.text.hashCode();
    }

    Uuid(NdrReader in) throws IOException
    {
        timeLow = in.readUnsignedInt(null, null);
        timeMid = in.readUnsignedShort(null, null);
        timeHi = in.readUnsignedShort(null, null);
        clockSeqHi = in.readUnsignedByte(null, null);
        clockSeqLow = in.readUnsignedByte(null, null);
        byte[] b = new byte[6];
        in.readBytes(b, null);
        // Reading back through a ByteArrayInputStream yields each byte as 0 to 255 rather than a
        // signed value.
        ByteArrayInputStream nodeStream = new ByteArrayInputStream(b);
        node = new int[6];
        for (int i = 0; i < 6; i++)
        {
            node[i] = nodeStream.read();
        }
        // Calling toString here fills text, so equals and hashCode work for stream-built
        // instances.
        hash = toString().hashCode();
    }

    Uuid(DataInputStream in) throws IOException
    {
        // readInt is signed, so the mask keeps the unsigned value; a read of -1 becomes
        // 4294967295.
        timeLow = in.readInt() & 0xFFFFFFFFL;
        timeMid = in.readUnsignedShort();
        timeHi = in.readUnsignedShort();
        clockSeqHi = in.readUnsignedByte();
        clockSeqLow = in.readUnsignedByte();
        node = new int[6];
        for (int i = 0; i < 6; i++)
        {
            // Unlike the readUnsigned calls above, read returns -1 at end of stream instead of
            // throwing.
            node[i] = in.read();
        }
        hash = toString().hashCode();
    }

    static byte[] bytesOf(String s) throws IOException
    {
        return new Uuid(s).toBytes();
    }

    byte[] toBytes() throws IOException
    {
        if (bytes == null)
        {
            // The encoded form comes from writeTo, which parses the text first when only text is
            // held.
            NdrWriter out = new NdrWriter(true, null);
            writeTo(out);
            bytes = out.getBytes();
        }
        return bytes;
    }

    public Uuid()
    {
        long time = System.currentTimeMillis();
        int c;
        synchronized (counterLock)
        {
            // The counter stays below 16384; once it reaches that it restarts at 1, so 0 is handed
            // out only once.
            if (counter >= 1 << 14)
            {
                counter = 1;
            }

            c = counter++;
        }
        // The millisecond clock is split into 32, 16 and 12 bit pieces; the next line sets bit 12
        // of timeHi. For time 0x123456789AB: timeLow 0x456789AB, timeMid 0x123, timeHi 0x1000.
        timeLow = time & 0xFFFFFFFFL;
        timeMid = (int)((time >>> 32) & 0xFFFF);
        timeHi = (int)((time >>> 48) & 0xFFF);
        timeHi |= 1 << 12;
        // Low 8 bits go to clockSeqLow and the next 6 to clockSeqHi; c = 0x1234 gives 0x34 and
        // 0x12, and then 80 (0x50) is ORed into the high part.
        clockSeqLow = c & 0xFF;
        clockSeqHi = (c >>> 8) & 0x3F;
        clockSeqHi |= 80;
        // The shared array itself is stored, not a copy, which is what the identity checks in the
        // string methods rely on.
        node = localNode;
        hash = toString().hashCode();
    }

    public String oldToString()
    {
        if (text != null) return text;
        StringBuffer s = new StringBuffer(36);
        // Each field is written as hex and the pieces are concatenated in field order; the result
        // is interned and cached like toString's.
        StringBuffer t = new StringBuffer(Long.toHexString(timeLow));
        // Each length gets its own padding prefix
        switch (t.length())
        {
        case 1:
            t.insert(0, decode(""));
            break;
        case 2:
            t.insert(0, decode(""));
            break;
        case 3:
            t.insert(0, decode(""));
            break;
        case 4:
            t.insert(0, decode(""));
            break;
        case 5:
            t.insert(0, decode(""));
            break;
        case 6:
            t.insert(0, decode(""));
            break;
        case 7:
            t.insert(0, "");
            break;
        }
        s.append((t + ""));
        t = new StringBuffer(Integer.toHexString(timeMid));
        switch (t.length())
        {
        case 1:
            t.insert(0, decode(""));
            break;
        case 2:
            t.insert(0, decode(""));
            break;
        case 3:
            t.insert(0, "");
            break;
        }
        s.append((t + ""));
        t = new StringBuffer(Integer.toHexString(timeHi));
        switch (t.length())
        {
        case 1:
            t.insert(0, decode(""));
            break;
        case 2:
            t.insert(0, decode(""));
            break;
        case 3:
            t.insert(0, "");
            break;
        }
        s.append((t + ""));
        t = new StringBuffer(Integer.toHexString(clockSeqHi));
        if (t.length() == 1) t.insert(0, "");
        s.append(t);
        t = new StringBuffer(Integer.toHexString(clockSeqLow));
        if (t.length() == 1) t.insert(0, "");
        s.append((t + ""));
        // A generated instance reuses the precomputed nodeHex instead of formatting each byte
        // again.
        if (node == localNode)
        {
            s.append(nodeHex);
        }
        else
        {
            for (int i = 0; i < node.length; i++)
            {
                s.append((node[i] < 0x10 ? "" : "") + Integer.toHexString(node[i] & 0xFF));
            }
        }
        text = s.toString().intern();
        return text;
    }

    public String toString()
    {
        // Because text is cached, the format is fixed at the first call; later changes to
        // legacyFormat do not affect instances that already have text.
        if (text != null) return text;
        if (legacyFormat) return oldToString();
        // Each field's hex is right-aligned against its end position in this zero template, so the
        // template supplies the leading zeros. timeMid 0x1a becomes "1a" copied to positions 11
        // and 12, giving "001a".
        char[] c = "00000000-0000-0000-0000-000000000000".toCharArray();
        char[] a;
        a = Long.toHexString(timeLow).toCharArray();
        System.arraycopy(a, 0, c, 8 - a.length, a.length);
        a = Integer.toHexString(timeMid).toCharArray();
        System.arraycopy(a, 0, c, 13 - a.length, a.length);
        a = Integer.toHexString(timeHi).toCharArray();
        System.arraycopy(a, 0, c, 18 - a.length, a.length);
        a = Integer.toHexString(clockSeqHi).toCharArray();
        System.arraycopy(a, 0, c, 21 - a.length, a.length);
        a = Integer.toHexString(clockSeqLow).toCharArray();
        System.arraycopy(a, 0, c, 23 - a.length, a.length);
        if (node == localNode)
        {
            a = nodeHex.toCharArray();
            System.arraycopy(a, 0, c, 24, a.length);
        }
        else
        {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < node.length; i++)
            {
                b.append((node[i] < 0x10 ? "0" : "") + Integer.toHexString(node[i] & 0xFF));
            }
            a = b.toString().toCharArray();
            System.arraycopy(a, 0, c, 24, a.length);
        }
        text = new String(c).intern();
        return text;
    }

    final void writeTo(NdrWriter out) throws IOException
    {
        if (node == null)
        {
            // Offsets mirror the template in toString. Long.valueOf is used because an unsigned
            // 32-bit value can exceed the int range.
            timeLow = Long.valueOf(text.substring(0, 8), 16);
            timeMid = parseHex(text, 9, 13);
            timeHi = parseHex(text, 14, 18);
            clockSeqHi = parseHex(text, 19, 21);
            clockSeqLow = parseHex(text, 21, 23);
            node = new int[6];
            for (int i = 0; i < node.length; i++)
            {
                node[i] = parseHex(text, 24 + (i * 2), 24 + (i * 2) + 2);
            }
        }
        // Fields are written in the same order that the NdrReader constructor reads them.
        out.writeLong(timeLow, null, null);
        out.writeShort(timeMid, null, null);
        out.writeShort(timeHi, null, null);
        out.writeByte(clockSeqHi, null, null);
        out.writeByte(clockSeqLow, null, null);
        for (int i = 0; i < node.length; i++)
        {
            out.writeByte(node[i], null, null);
        }
    }

    public int hashCode()
    {
        // The value is precomputed from the text in each constructor, so it agrees with equals
        // comparing that same text.
        return hash;
    }

    public boolean equals(Object o)
    {
        return ((Uuid)o).text == text;
    }

    // Restores a string scrambled with a repeating five-value XOR key
    private static String decode(String s)
    {
        // XOR with the same key is its own inverse, so this routine both produces and restores a
        // string, and the output length always equals the input length.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 86;
                break;
            case 1:
                key = 125;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 33;
                break;
            default:
                key = 34;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new String(cs);
    }
}
