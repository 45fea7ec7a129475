package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;
import org.junit.jupiter.api.Test;

class VariantTest
{
    private static NdrReader reader(NdrWriter w)
    {
        return new NdrReader(true, new ByteArrayInputStream(w.getBytes()), null);
    }

    /** Writes each value as a wireVARIANT, after a byte that puts the stream off alignment, and reads it back. */
    private static Object roundTrip(Variant v) throws Exception
    {
        NdrWriter w = new NdrWriter(true, null);
        w.writeByte(7, null, null);
        v.writeTo(w);
        w.writeShort(0x55AA, null, null);
        NdrReader r = reader(w);
        r.readByte(null, null);
        Variant back = new Variant(null);
        back.readFrom(r);
        assertEquals(v.getVT(), back.getVT());
        assertEquals(0x55AA, r.readUnsignedShort(null, null));
        return back.getVARIANT();
    }

    /** Writes the member's request for the values as a client does and reads its arguments as the server does. */
    private static Object[] readArguments(MemberDesc m, Object[] values) throws Exception
    {
        Marshaller client = new Marshaller(m);
        client.values = values;
        client.setVersion(5, 7);
        client.setUuid(new Uuid());
        NdrReader r = reader(client.createRequest());
        r.setBaseOffset(40);
        r.readBytes(new byte[32], null);
        return new Marshaller(m).readArguments(r);
    }

    @Test
    void everyScalarTypeComesBackWithItsTypeAndValue() throws Exception
    {
        Object[] values = {new Short((short)-2), new Integer(-70000), new Float(1.5f), new Double(-2.25),
            Boolean.TRUE, Boolean.FALSE, "h\u00e9llo", "", new Date(1700000000000L), new BigDecimal("-12345.678"),
            new Byte((byte)200), new Character('\u20ac'), new Long(-1L << 40)};
        for (int i = 0; i < values.length; i++)
            assertEquals(values[i], roundTrip(new Variant("v", Variant.VT_VARIANT, values[i])));
        assertNull(roundTrip(new Variant("v", Variant.VT_VARIANT, null)));
        assertNull(roundTrip(new Variant("v", Variant.VT_BSTR, null)));
        assertEquals(new Long(Variant.PARAM_NOT_FOUND), roundTrip(new Variant("v", Variant.VT_ERROR, Variant.PARAM_NOT_FOUND)));
        assertEquals(new Integer(5), roundTrip(new Variant("v", Variant.VT_BYREF | Variant.VT_I4, new Integer(5))));
        assertEquals("x", roundTrip(new Variant("v", Variant.VT_BYREF | Variant.VT_VARIANT, "x")));
    }

    @Test
    void safeArraysKeepTheirShapeAndElements() throws Exception
    {
        assertArrayEquals(new int[] {1, -2, 3}, (int[])roundTrip(new Variant("a", Variant.VT_VARIANT, new int[] {1, -2, 3})));
        assertArrayEquals(new double[0], (double[])roundTrip(new Variant("a", Variant.VT_VARIANT, new double[0])));
        assertArrayEquals(new int[] {4}, (int[])roundTrip(new Variant("a", Variant.VT_BYREF | Variant.VT_ARRAY | Variant.VT_I4, new int[] {4})));
        String[][] s = {{"a", null, "c"}, {"d", "e", ""}};
        assertArrayEquals(s, (String[][])roundTrip(new Variant("a", Variant.VT_VARIANT, s)));
        Object[] mixed = {new Integer(1), "two", null, new boolean[] {true, false}};
        Object[] back = (Object[])roundTrip(new Variant("a", Variant.VT_ARRAY | Variant.VT_VARIANT, mixed));
        assertEquals(mixed[0], back[0]);
        assertEquals(mixed[1], back[1]);
        assertNull(back[2]);
        assertArrayEquals((boolean[])mixed[3], (boolean[])back[3]);
        assertArrayEquals(new long[] {3, 4}, (long[])Variant.coerceArray(new Object[] {new Long(3), new Integer(4)}, long.class));
    }

    @Test
    void aNullBooleanOrWideStringArgumentIsReadAsFalseOrEmptyAndTheNextArgumentKeepsItsPlace() throws Exception
    {
        MemberDesc m = new MemberDesc("set", new Class[] {Boolean.class, String.class, String.class}, new Param[] {
            new Param("b", 11, Param.IN, 0, null, null), new Param("s", 31, Param.IN, 0, null, null),
            new Param("t", 31, Param.IN, 0, null, null), new Param("r", 24, 8, 0, null, null)});
        Object[] args = readArguments(m, new Object[] {null, null, "next", null});
        assertEquals(Boolean.FALSE, args[0]);
        assertEquals("", args[1]);
        assertEquals("next", args[2]);
    }

    public static class Point
    {
        public int x;
        public double y;
        public String label;
        public short[] marks;
        public Inner inner;
    }

    public static class Inner
    {
        public boolean on;
        public long big;
    }

    public static class Shapes
    {
        public Point move(Point p)
        {
            return p;
        }
    }

    @Test
    void aStructArgumentIsMarshalledFieldByField() throws Exception
    {
        // as a record, and as a user-defined type whose kind is a struct
        for (int vt : new int[] {36, 29}) {
            Param p = new Param("p", vt, Param.IN | Param.OUT, 1, Point.class, null);
            MemberDesc m = new MemberDesc("move", new Class[] {Point[].class}, new Param[] {p, new Param("r", 24, 8, 0, null, null)});
            Point in = new Point();
            in.x = -3;
            in.y = 0.5;
            in.label = "corner";
            in.marks = new short[] {9, 8};
            in.inner = new Inner();
            in.inner.on = true;
            in.inner.big = 1L << 50;

            Object[] args = readArguments(m, new Object[] {new Point[] {in}, null});
            Point out = ((Point[])args[0])[0];
            assertEquals(in.x, out.x);
            assertEquals(in.y, out.y);
            assertEquals(in.label, out.label);
            assertArrayEquals(in.marks, out.marks);
            assertEquals(in.inner.on, out.inner.on);
            assertEquals(in.inner.big, out.inner.big);
        }
    }
}
