package com.lantelio.jintegra;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The layout of a COM structure mapped on a Java class: one Param a public instance field, in
 * declaration order, with the VARTYPE that the field's Java type maps to.
 */
class StructDesc
{
    /**
     * One StructDesc per class, built on first use. forClass is synchronized because a get
     * followed by a put on the Hashtable could still build a descriptor twice.
     */
    private static Hashtable byClass = new Hashtable();

    Class targetClass;
    Param[] fields;
    private int alignment = 1;

    private StructDesc(Class c)
    {
        targetClass = c;
        Vector v = new Vector();
        Field[] declared = c.getDeclaredFields();
        for (int i = 0; i < declared.length; i++)
        {
            Field f = declared[i];
            int m = f.getModifiers();
            // Static and non-public fields are not part of the structure.
            if (Modifier.isStatic(m) || !Modifier.isPublic(m))
                continue;
            Class t = f.getType();
            // An array field is VT_ARRAY with its element's type, and its Param names the element
            // class: int[] gives VT_ARRAY | VT_I4 = 0x2003.
            int vt = t.isArray() ? vtOf(t.getComponentType()) | Variant.VT_ARRAY : vtOf(t);
            Param p = new Param(f.getName(), vt, Param.IN, 1, t.isArray() ? t.getComponentType() : t, null);
            p.field = f;
            v.addElement(p);
            // The structure aligns to its most aligned field; an array field counts as 4.
            alignment = Math.max(alignment, t.isArray() ? 4 : Marshaller.alignmentOf(p));
        }
        fields = new Param[v.size()];
        v.copyInto(fields);
    }

    /** The VARTYPE of a Java type; a class that is none of the known ones is a structure (VT_RECORD). */
    static int vtOf(Class t)
    {
        if (t == int.class || t == Integer.class) return Variant.VT_I4;
        if (t == short.class || t == Short.class) return Variant.VT_I2;
        if (t == byte.class || t == Byte.class) return Variant.VT_UI1;
        if (t == long.class || t == Long.class) return Variant.VT_I8;
        if (t == float.class || t == Float.class) return Variant.VT_R4;
        if (t == double.class || t == Double.class) return Variant.VT_R8;
        if (t == boolean.class || t == Boolean.class) return Variant.VT_BOOL;
        if (t == char.class || t == Character.class) return Variant.VT_UI2;
        if (t == String.class) return Variant.VT_BSTR;
        if (t == Date.class) return Variant.VT_DATE;
        if (t == BigDecimal.class) return Variant.VT_DECIMAL;
        if (t == Object.class) return Variant.VT_VARIANT;
        // Any other class is taken as a nested structure. Variant.vtOf turns this into VT_DISPATCH
        // for array elements.
        return 36;
    }

    static synchronized StructDesc forClass(Class c)
    {
        StructDesc d = (StructDesc)byClass.get(c);
        if (d == null)
        {
            d = new StructDesc(c);
            byClass.put(c, d);
        }
        return d;
    }

    static int alignmentOfClass(Class c)
    {
        return forClass(c).getAlignment();
    }

    int getAlignment()
    {
        return alignment;
    }

    public String toString()
    {
        return targetClass.getName();
    }
}
