package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A COM VARIANT: a VARTYPE and a value, with its NDR form (wireVARIANT) and that of SAFEARRAYs.
 * <p>
 * Java values map to VARTYPEs as follows: Short VT_I2, Integer VT_I4, Float VT_R4, Double VT_R8,
 * Date VT_DATE, String VT_BSTR, Boolean VT_BOOL, BigDecimal VT_DECIMAL, Byte VT_UI1,
 * Character VT_UI2, Long VT_I8, null VT_EMPTY, Java arrays SAFEARRAYs (VT_ARRAY), any other object
 * VT_DISPATCH (a Java object is exported). VT_BYREF (0x4000) marks a value passed by reference:
 * the callee may change it, and the caller's Variant then holds the new value.
 */
public class Variant
{
    /**
     * VT_ARRAY and VT_BYREF are flag bits over a base type held in the low 12 bits, which the code
     * takes with & 0xFFF: VT_ARRAY | VT_I4 is 0x2003.
     */
    public static final int VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5,
        VT_CY = 6, VT_DATE = 7, VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11,
        VT_VARIANT = 12, VT_UNKNOWN = 13, VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18,
        VT_UI4 = 19, VT_I8 = 20, VT_UI8 = 21, VT_INT = 22, VT_UINT = 23, VT_ARRAY = 0x2000,
        VT_BYREF = 0x4000;

    /** DISP_E_PARAMNOTFOUND: the VT_ERROR value of a missing optional argument. */
    static final long PARAM_NOT_FOUND = 0x80020004L;

    String name;
    int vt;
    Object value;
    /** The value of a VT_ERROR. */
    long returnValue;

    public Variant(String name)
    {
        this.name = name;
    }

    /**
     * A VARIANT of the given type. With VT_VARIANT the type is that of the value (a Variant given
     * as the value is copied).
     */
    public Variant(String name, int vt, Object value)
    {
        this.name = name;
        // VT_VARIANT is never the stored type. It becomes the value's type and keeps a
        // by-reference bit, so VT_VARIANT | VT_BYREF holding an Integer is stored as 0x4003. A
        // Variant value brings its own type unchanged.
        if ((vt & ~VT_BYREF) == VT_VARIANT)
        {
            if (value instanceof Variant)
            {
                Variant v = (Variant)value;
                this.vt = v.vt;
                this.value = v.value;
                this.returnValue = v.returnValue;
                return;
            }
            vt = vtOf(value) | (vt & VT_BYREF);
        }
        this.vt = vt;
        this.value = value;
        // The VT_ERROR code is also kept in returnValue, including when it is passed by reference.
        if ((vt & 0xFFF) == VT_ERROR && value instanceof Number)
            returnValue = ((Number)value).longValue();
    }

    /** A VARIANT holding a number, such as a VT_ERROR code. */
    public Variant(String name, int vt, long value)
    {
        this.name = name;
        this.vt = vt;
        this.returnValue = value;
        // Boxed as a Long whatever vt is. writeElement reads it through Number, so any numeric
        // type can be written from it.
        this.value = new Long(value);
    }

    public int getVT()
    {
        return vt;
    }

    /** The Java value. */
    public Object getVARIANT()
    {
        return value;
    }

    /** The VARTYPE of a Java value. */
    static int vtOf(Object o)
    {
        if (o == null) return VT_EMPTY;
        if (o instanceof Variant) return ((Variant)o).vt;
        if (o instanceof Integer) return VT_I4;
        if (o instanceof Short) return VT_I2;
        if (o instanceof Byte) return VT_UI1;
        if (o instanceof Long) return VT_I8;
        if (o instanceof Float) return VT_R4;
        if (o instanceof Double) return VT_R8;
        if (o instanceof Boolean) return VT_BOOL;
        if (o instanceof Character) return VT_UI2;
        if (o instanceof String) return VT_BSTR;
        if (o instanceof Date) return VT_DATE;
        if (o instanceof BigDecimal) return VT_DECIMAL;
        if (o.getClass().isArray())
        {
            Class c = o.getClass().getComponentType();
            // Nested arrays take the innermost element type, and a class that StructDesc treats as
            // a structure goes as VT_DISPATCH. So int[][] gives VT_ARRAY | VT_I4, and an array of
            // such objects gives VT_ARRAY | VT_DISPATCH.
            while (c.isArray())
                c = c.getComponentType();
            int e = StructDesc.vtOf(c);
            return VT_ARRAY | (e == 36 ? VT_DISPATCH : e);
        }
        return VT_DISPATCH;
    }

    /** An empty wireVARIANT. */
    static void writeEmpty(NdrWriter out) throws IOException
    {
        new Variant(null, VT_EMPTY, null).writeTo(out);
    }

    /**
     * Writes the wireVARIANT: its size in 8-byte units, a reserved word, the VARTYPE with three
     * reserved shorts, the VARTYPE again as the union's switch, then the value.
     */
    void writeTo(NdrWriter out) throws IOException
    {
        out.writePadding(8);
        // The body goes to a copy stream first, because its size is written in front of it.
        NdrWriter body = out.copyStream();
        body.begin(name);
        body.writeShort(vt, null, null);
        body.writeShort(0, null, null);
        body.writeShort(0, null, null);
        body.writeShort(0, null, null);
        body.writeLong(vt, null, null);
        if ((vt & VT_BYREF) != 0)
        {
            // A by-reference value is a pointer id followed by the value; a by-reference VARIANT
            // is a whole nested wireVARIANT.
            body.writePointer(null, null);
            if ((vt & ~VT_BYREF) == VT_VARIANT)
                new Variant(name, VT_VARIANT, value).writeTo(body);
            else
                writeValue(body, vt & ~VT_BYREF, value);
        }
        else
        {
            writeValue(body, vt, value);
        }
        body.end();
        byte[] b = body.getBytes();
        // The size counts the body plus the two leading 4-byte words, rounded up to 8 bytes. A
        // 20-byte body gives (20 + 15) / 8 = 4 units, which is 32 bytes for 28.
        out.writeLong((b.length + 15) / 8, name, null);
        out.writeLong(0, null, null);
        out.writeBytes(b, 0, b.length, null);
    }

    private void writeValue(NdrWriter out, int type, Object v) throws IOException
    {
        if ((type & VT_ARRAY) != 0)
        {
            new Variant(name, type, v).writeSafeArray(out, name);
            return;
        }
        switch (type)
        {
            case VT_EMPTY:
            case VT_NULL:
                return;
            case VT_ERROR:
                out.writeLong(v instanceof Number ? ((Number)v).longValue() : returnValue, name, null);
                return;
            case VT_BSTR:
            case VT_DISPATCH:
            case VT_UNKNOWN:
                // A null BSTR or interface is written as a null pointer with nothing after it.
                if (v == null)
                {
                    out.writeLong(0, name, null);
                    return;
                }
                out.writePointer(name, null);
                writeElement(out, type, v);
                return;
            default:
                writeElement(out, type, v);
        }
    }

    /** Writes one value of the given type in place: the body of a BSTR, an interface pointer's OBJREF. */
    private static void writeElement(NdrWriter out, int type, Object v) throws IOException
    {
        switch (type)
        {
            case VT_I2:
            case VT_UI2:
                // A Character goes as its char code; any other value must be a Number.
                out.writeShort(v instanceof Character ? ((Character)v).charValue() : ((Number)v).intValue(), null, null);
                return;
            case VT_I4:
            case VT_UI4:
            case VT_INT:
            case VT_UINT:
            case VT_ERROR:
                out.writeLong(((Number)v).longValue(), null, null);
                return;
            case VT_R4:
                out.writeFloat(((Number)v).floatValue(), null, null);
                return;
            case VT_R8:
                out.writeDouble(((Number)v).doubleValue(), null, null);
                return;
            case VT_CY:
            case VT_I8:
            case VT_UI8:
                out.writeHyper(((Number)v).longValue(), null, null);
                return;
            case VT_DATE:
                out.writeDate((Date)v, null);
                return;
            case VT_BOOL:
                // VARIANT_BOOL: true is -1 and false is 0. Reading takes any nonzero value as
                // true.
                out.writeShort(((Boolean)v).booleanValue() ? -1 : 0, null, null);
                return;
            case VT_I1:
            case VT_UI1:
                out.writeByte(((Number)v).intValue(), null, null);
                return;
            case VT_DECIMAL:
                out.writeDecimal((BigDecimal)v, null);
                return;
            case VT_BSTR:
                out.writeWideString((String)v, null);
                return;
            case VT_DISPATCH:
            case VT_UNKNOWN:
                // The value goes as an OBJREF from ObjectExporter, written for the reference's own
                // interface.
                ObjectExporter.createObjRef(v, null, null).marshal(out, null, false);
                return;
            case VT_VARIANT:
                new Variant(null, VT_VARIANT, v).writeTo(out);
                return;
            default:
                throw new IOException(Messages.translate(Messages.VARIANT_NOT_SUPPORTED, Integer.toString(type)));
        }
    }

    /** Reads a wireVARIANT written by writeTo. */
    void readFrom(NdrReader in) throws IOException
    {
        // Reads the same fields that writeTo writes: size, reserved word, VARTYPE, three reserved
        // shorts and switch. Only the first VARTYPE is kept.
        in.align(8);
        in.begin(name);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        vt = in.readUnsignedShort(name, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        if ((vt & VT_BYREF) != 0)
        {
            // The pointer id of the by-reference value; its value is not used.
            in.readUnsignedInt(null, null);
            if ((vt & ~VT_BYREF) == VT_VARIANT)
            {
                Variant v = new Variant(name);
                v.readFrom(in);
                // Only the nested value is kept; this Variant's type stays VT_VARIANT | VT_BYREF.
                value = v.value;
            }
            else
            {
                value = readValue(in, vt & ~VT_BYREF);
            }
        }
        else
        {
            value = readValue(in, vt);
        }
        if ((vt & 0xFFF) == VT_ERROR)
            returnValue = ((Number)value).longValue();
        in.end();
    }

    private Object readValue(NdrReader in, int type) throws IOException
    {
        if ((type & VT_ARRAY) != 0)
            return in.readUnsignedInt(null, null) == 0 ? null : readSafeArray(in, type);
        switch (type)
        {
            case VT_EMPTY:
            case VT_NULL:
                return null;
            case VT_ERROR:
                // Read unsigned, so PARAM_NOT_FOUND comes back as 2147614724. readElement gives a
                // by-reference code as a negative Integer.
                return new Long(in.readUnsignedInt(name, null));
            case VT_BSTR:
            case VT_DISPATCH:
            case VT_UNKNOWN:
                return in.readUnsignedInt(name, null) == 0 ? null : readElement(in, type);
            default:
                return readElement(in, type);
        }
    }

    private static Object readElement(NdrReader in, int type) throws IOException
    {
        switch (type)
        {
            case VT_I2:
                return new Short(in.readShort(null, null));
            case VT_UI2:
                return new Character((char)in.readUnsignedShort(null, null));
            case VT_I4:
            case VT_UI4:
            case VT_INT:
            case VT_UINT:
            case VT_ERROR:
                return new Integer(in.readInt(null, null));
            case VT_R4:
                return new Float(in.readFloatLogged(null, null));
            case VT_R8:
                return new Double(in.readDoubleLogged(null, null));
            case VT_CY:
            case VT_I8:
            case VT_UI8:
                return new Long(in.readHyper(null, null));
            case VT_DATE:
                return in.readDate(null);
            case VT_BOOL:
                return Boolean.valueOf(in.readShort(null, null) != 0);
            case VT_I1:
            case VT_UI1:
                // Unsigned on the wire but kept in a signed byte, so 200 reads as -56.
                return new Byte((byte)in.readUnsignedByte(null, null));
            case VT_DECIMAL:
                return in.readDecimal(null);
            case VT_BSTR:
                return in.readWideString(null);
            case VT_DISPATCH:
            case VT_UNKNOWN:
            {
                StdObjRef ref = new StdObjRef(false, in);
                // A reference to an object exported here gives back the Java object itself, not a
                // proxy.
                Object local = ObjectExporter.unwrapRef(ref);
                return local != null ? local : InterfaceDesc.createProxy(ref, ref.iid);
            }
            case VT_VARIANT:
            {
                Variant v = new Variant(null);
                v.readFrom(in);
                // The nested type is dropped; only the value is returned.
                return v.value;
            }
            default:
                throw new IOException(Messages.translate(Messages.VARIANT_NOT_SUPPORTED, Integer.toString(type)));
        }
    }

    /** The SAFEARRAY feature flag that goes with an element type. */
    private static int features(int type)
    {
        // Tells the reader what kind of pointer each element is.
        switch (type)
        {
            case VT_BSTR: return 0x100;
            case VT_UNKNOWN: return 0x200;
            case VT_DISPATCH: return 0x400;
            case VT_VARIANT: return 0x800;
            default: return 0;
        }
    }

    /** The size of an element in memory (cbElements). */
    private static int elementSize(int type)
    {
        switch (type)
        {
            case VT_I1: case VT_UI1: return 1;
            case VT_I2: case VT_UI2: case VT_BOOL: return 2;
            case VT_R8: case VT_CY: case VT_DATE: case VT_I8: case VT_UI8: return 8;
            // VARIANT and DECIMAL take 16 bytes. The default of 4 covers BSTRs, interface pointers
            // and 4-byte numbers.
            case VT_VARIANT: case VT_DECIMAL: return 16;
            default: return 4;
        }
    }

    /** Writes a pointer to the SAFEARRAY, then the SAFEARRAY. */
    void writeSafeArray(NdrWriter out, String name) throws IOException
    {
        // A null array goes as a null pointer.
        if (value == null)
        {
            out.writeLong(0, name, null);
            return;
        }
        out.writePointer(name, null);
        writeSafeArrayData(out, name);
    }

    /**
     * Writes the wireSAFEARRAY of this Variant's Java array: the count of dimensions, cDims,
     * fFeatures, cbElements, cLocks, the element type as the union's switch with the element count and a
     * pointer to them, one bound (count, lower bound 0) a dimension, last first, then the elements
     * with the last Java index running fastest.
     */
    void writeSafeArrayData(NdrWriter out, String name) throws IOException
    {
        int type = vt & 0xFFF;
        int dims = 1;
        // Dimensions are found by descending through element 0 while it is a non-empty array, so
        // every row is taken to be as long as the first. new int[2][3] gives dims 2 and bounds {2,
        // 3}; new int[0][] gives dims 1 and no elements.
        for (Object a = value; a.getClass().getComponentType().isArray() && Array.getLength(a) > 0; a = Array.get(a, 0))
            dims++;
        int[] bounds = new int[dims];
        Object a = value;
        for (int d = 0; d < dims; d++)
        {
            bounds[d] = Array.getLength(a);
            a = bounds[d] == 0 ? null : Array.get(a, 0);
        }
        java.util.Vector elements = new java.util.Vector();
        flatten(value, dims, elements);
        out.begin(name);
        // The conformant count of bounds comes ahead of the structure, and cDims repeats it.
        out.writeLong(dims, null, null);
        out.writeShort(dims, null, null);
        out.writeShort(features(type) | 0x80, null, null);
        out.writeLong(elementSize(type), null, null);
        out.writeLong(0, null, null);
        out.writeLong(type, null, null);
        // The element count and a pointer to the elements come before the bounds. The count is
        // written once more as the element array's conformant count.
        out.writeLong(elements.size(), null, null);
        out.writePointer(null, null);
        // Bounds go last dimension first, each with lower bound 0.
        for (int d = dims - 1; d >= 0; d--)
        {
            out.writeLong(bounds[d], null, null);
            out.writeLong(0, null, null);
        }
        out.writeLong(elements.size(), null, null);
        // Pointer-typed elements go as a run of pointers, then their bodies in the same order. A
        // null BSTR or interface gets a 0 pointer and no body; a null VARIANT element still gets a
        // pointer and an empty VARIANT.
        boolean byPointer = type == VT_BSTR || type == VT_DISPATCH || type == VT_UNKNOWN || type == VT_VARIANT;
        for (int i = 0; i < elements.size(); i++)
        {
            Object e = elements.elementAt(i);
            if (byPointer)
            {
                if (e == null && type != VT_VARIANT)
                    out.writeLong(0, null, null);
                else
                    out.writePointer(null, null);
            }
            else
            {
                writeElement(out, type, e);
            }
        }
        if (byPointer)
        {
            for (int i = 0; i < elements.size(); i++)
            {
                Object e = elements.elementAt(i);
                if (e != null || type == VT_VARIANT)
                    writeElement(out, type, e);
            }
        }
        out.end();
    }

    /**
     * Row-major order with the last index fastest: {{1, 2}, {3, 4}} gives 1, 2, 3, 4.
     */
    private static void flatten(Object a, int dims, java.util.Vector into)
    {
        int n = Array.getLength(a);
        for (int i = 0; i < n; i++)
        {
            Object e = Array.get(a, i);
            if (dims > 1)
                flatten(e, dims - 1, into);
            else
                into.addElement(e);
        }
    }

    /**
     * Reads a SAFEARRAY written by writeSafeArrayData (the pointer to it already read) into a Java
     * array. The element type is that of vt when it gives one, else the one on the wire.
     */
    Object readSafeArray(NdrReader in, int vt) throws IOException
    {
        in.begin(name);
        in.readUnsignedInt(null, null);
        int dims = in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        int type = (int)in.readUnsignedInt(null, null);
        int count = (int)in.readUnsignedInt(null, null);
        long pointer = in.readUnsignedInt(null, null);
        int[] bounds = new int[dims];
        // Read in reverse of the written order, so bounds[0] is the first Java dimension again.
        // Lower bounds are dropped, since Java arrays start at 0.
        for (int d = dims - 1; d >= 0; d--)
        {
            bounds[d] = (int)in.readUnsignedInt(null, null);
            in.readInt(null, null);
        }
        // A vt that names a base type overrides the wire's type. One with only flag bits, such as
        // VT_ARRAY alone, keeps the wire's type.
        if ((vt & 0xFFF) != 0)
            type = vt & 0xFFF;
        this.vt = VT_ARRAY | type | (this.vt & VT_BYREF);
        Object[] elements = new Object[count];
        // With a null element pointer every element stays null, which leaves primitive arrays at
        // their defaults.
        if (pointer != 0)
        {
            // The conformant count is skipped; count from the header is used instead.
            in.readUnsignedInt(null, null);
            boolean byPointer = type == VT_BSTR || type == VT_DISPATCH || type == VT_UNKNOWN || type == VT_VARIANT;
            long[] pointers = new long[count];
            for (int i = 0; i < count; i++)
            {
                if (byPointer)
                    pointers[i] = in.readUnsignedInt(null, null);
                else
                    elements[i] = readElement(in, type);
            }
            for (int i = 0; byPointer && i < count; i++)
            {
                if (pointers[i] != 0)
                    elements[i] = readElement(in, type);
            }
        }
        Class c = componentClass(type);
        int[] at = new int[] {0};
        value = build(c, bounds, 0, elements, at);
        in.end();
        return value;
    }

    /**
     * Builds dimension d, taking elements in row-major order through the shared cursor at[0].
     * Bounds {2, 3} with int.class give int[2][3], filled from elements 0 to 5. elements must hold
     * at least the product of the bounds. A null element of a primitive array is skipped, leaving
     * 0 or false.
     */
    private static Object build(Class c, int[] bounds, int d, Object[] elements, int[] at)
    {
        Class t = c;
        // t gains one array level for each dimension below d.
        for (int i = d + 1; i < bounds.length; i++)
            t = Array.newInstance(t, 0).getClass();
        Object a = Array.newInstance(t, bounds[d]);
        for (int i = 0; i < bounds[d]; i++)
        {
            if (d + 1 < bounds.length)
                Array.set(a, i, build(c, bounds, d + 1, elements, at));
            else if (elements[at[0]] != null || !c.isPrimitive())
                Array.set(a, i, elements[at[0]++]);
            else
                at[0]++;
        }
        return a;
    }

    /** The Java class of an array element of the given VARTYPE. */
    private static Class componentClass(int type)
    {
        switch (type)
        {
            case VT_I2: return short.class;
            case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_ERROR: return int.class;
            case VT_R4: return float.class;
            case VT_R8: return double.class;
            case VT_CY: case VT_I8: case VT_UI8: return long.class;
            case VT_DATE: return Date.class;
            case VT_BSTR: return String.class;
            case VT_BOOL: return boolean.class;
            case VT_I1: case VT_UI1: return byte.class;
            case VT_UI2: return char.class;
            case VT_DECIMAL: return BigDecimal.class;
            // VARIANT elements, interface elements and any other type become Object.
            default: return Object.class;
        }
    }

    /** A copy of an array with elements of another type (Object[] of Integer into int[], ...). */
    static Object coerceArray(Object array, Class componentType)
    {
        int n = Array.getLength(array);
        Object r = Array.newInstance(componentType, n);
        for (int i = 0; i < n; i++)
        {
            Object e = Array.get(array, i);
            // Nested arrays are coerced level by level, and null elements stay null. Array.set
            // unboxes into a primitive array and throws IllegalArgumentException when given a null
            // there.
            if (componentType.isArray() && e != null)
                e = coerceArray(e, componentType.getComponentType());
            Array.set(r, i, e);
        }
        return r;
    }

    public String toString()
    {
        return name + " " + vt + " " + value;
    }
}
