package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Date;
import org.junit.jupiter.api.Test;

class NdrStreamTest
{
    private static NdrReader reader(NdrWriter w)
    {
        return new NdrReader(true, new ByteArrayInputStream(w.getBytes()), null);
    }

    @Test
    void newUuidsDifferAndTheirTextReadsBackEqual() throws Exception
    {
        Uuid a = new Uuid();
        Uuid b = new Uuid();
        assertNotEquals(a, b);
        assertEquals(36, a.toString().length());
        assertEquals(a, new Uuid(a.toString().toUpperCase()));

        NdrWriter w = new NdrWriter(true, null);
        w.writeUuid(a, null);
        w.writeUuid(new Uuid("00112233-4455-6677-8899-aabbccddeeff"), null);
        NdrReader r = reader(w);
        assertEquals(a, r.readUuid(null, null));
        Uuid c = r.readUuid(null, null);
        assertEquals("00112233-4455-6677-8899-aabbccddeeff", c.toString());
        assertArrayEquals(new byte[] {0x33, 0x22, 0x11, 0, 0x55, 0x44, 0x77, 0x66,
            (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff},
            c.toBytes());
        byte[] bigEndian = {(byte) 0xf0, 0x11, 0x22, 0x33, (byte) 0xc4, 0x55, (byte) 0xe6, 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff};
        assertEquals("f0112233-c455-e677-8899-aabbccddeeff",
            new Uuid(new DataInputStream(new ByteArrayInputStream(bigEndian))).toString());
    }

    @Test
    void anEmptiedUuidTextIsWrittenAsTheNilUuid() throws Exception
    {
        assertArrayEquals(new byte[16], new Uuid("").toBytes());
    }

    @Test
    void valuesAreNaturallyAlignedFromTheBaseOffsetWhileAlignmentIsOn() throws Exception
    {
        NdrWriter w = new NdrWriter(true, null);
        w.setBaseOffset(4);
        w.writeByte(1, null, null);
        w.writeLong(0x01020304L, null, null);
        w.writeHyper(-2L, null, null);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 4, 3, 2, 1, 0, 0, 0, 0, -2, -1, -1, -1, -1, -1, -1, -1}, w.getBytes());

        w = new NdrWriter(true, null);
        w.setAligned(false);
        w.writeByte(1, null, null);
        w.writeShort(0x0102, null, null);
        w.writeLong(7, null, null);
        assertArrayEquals(new byte[] {1, 2, 1, 7, 0, 0, 0}, w.getBytes());

        w = new NdrWriter(true, null);
        w.writeByte(0xfe, null, null);
        w.writeShort(0xfffe, null, null);
        w.writeLong(0xfffffffeL, null, null);
        w.writeHyper(Long.MIN_VALUE, null, null);
        w.writeDouble(1.5, null, null);
        NdrReader r = reader(w);
        assertEquals(0xfe, r.readUnsignedByte(null, null));
        assertEquals(0xfffe, r.readUnsignedShort(null, null));
        assertEquals(0xfffffffeL, r.readUnsignedInt(null, null));
        assertEquals(Long.MIN_VALUE, r.readHyper(null, null));
        assertEquals(1.5, r.readDoubleLogged(null, null));
        assertEquals(24, r.getPosition());

        w = new NdrWriter(true, null);
        w.writeShort(1, null, null);
        w.writeLong(2, null, null);
        NdrReader skipping = reader(w);
        skipping.skipBytes(2);
        assertEquals(2, skipping.readUnsignedInt(null, null));
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(EOFException.class, () -> skipping.skipBytes(1)));
    }

    @Test
    void eachStringFormReadsBackAsWritten() throws Exception
    {
        NdrWriter w = new NdrWriter(true, null);
        w.writeByte(0, null, null);
        w.writeWideString("h\u00e9llo", null);
        w.writeWideString(null, null);
        w.writeRawString("ascii", null);
        w.writeWString("wide", null);
        w.writeWString("zero\0", null);
        w.writeShort('\u20ac', null, null);
        w.writeRawString("ansi\0", null);
        w.writeLong(9, null, null);
        NdrReader r = reader(w);
        r.readByte(null, null);
        assertEquals("h\u00e9llo", r.readWideString(null));
        assertEquals("", r.readWideString(null));
        assertEquals("ascii", r.readFixedString(5, null));
        assertEquals("wide", r.readWideChars(null, 4));
        assertEquals("zero", r.readWideNullTerminated(null));
        assertEquals('\u20ac', r.readChar());
        assertEquals("ansi", r.readAnsiString(null));
        assertEquals(9, r.readUnsignedInt(null, null));
        assertEquals(0, r.available());
    }

    @Test
    void decimalsAndDatesReadBackAsWritten() throws Exception
    {
        BigDecimal big = new BigDecimal("-79228162514264337593543950.335");
        Date date = new Date(1700000000000L);
        NdrWriter w = new NdrWriter(true, null);
        w.writeDecimal(big, null);
        w.writeDecimal(new BigDecimal("12.5"), null);
        w.writeDecimal(new BigDecimal("1E+3"), null);
        w.writeDate(date, null);
        NdrReader r = reader(w);
        assertEquals(big, r.readDecimal(null));
        assertEquals(new BigDecimal("12.5"), r.readDecimal(null));
        assertEquals(new BigDecimal("1000"), r.readDecimal(null));
        assertEquals(date, r.readDate(null));
    }
}
