package com.lantelio.jintegra;

import java.lang.reflect.Field;

/**
 * A parameter of a COM method, or a field of a structure: its name, VARTYPE, direction flags and,
 * for user-defined types, the kind, Java class and IID of the type it refers to.
 */
public class Param
{
    /**
     * Bit flags, combined in one int: an in-out parameter has IN | OUT = 6.
     */
    static final int IN = 2, OUT = 4, OPTIONAL = 8, RETVAL = 16;

    String name;
    int vt;
    int flags;
    int assocKind;
    Class assocClass;
    Uuid assocUuid;
    /** The structure field this describes, for a field of a structure. */
    Field field;
    /** The dimensions of a fixed-size array, null for other arrays. */
    int[] fixedArrayDimensions;
    /** The index of the parameter that gives the size of this array, -1 if none does. */
    int arraySizeParamIndex = -1;

    public Param(String name, int vt, int flags, int assocKind, Class assocClass, Uuid assocUuid)
    {
        this.name = name;
        this.vt = vt;
        this.flags = flags;
        this.assocKind = assocKind;
        this.assocClass = assocClass;
        this.assocUuid = assocUuid;
    }

    boolean isIn()
    {
        return (flags & IN) != 0;
    }

    /** An out, in-out or retval parameter: its value is passed back in a one-element holder array. */
    boolean isByRef()
    {
        return (flags & OUT) != 0;
    }

    boolean isRetVal()
    {
        return (flags & RETVAL) != 0;
    }

    /** A VT_VOID slot carries no value. */
    boolean isIgnored()
    {
        // Only the low 12 bits are the base type, so a VT_BYREF or VT_ARRAY bit does not hide it:
        // 0x4018 is ignored too.
        return (vt & 0xFFF) == 24;
    }

    boolean isArray()
    {
        // A fixed-size array has no VT_ARRAY bit; its dimensions mark it.
        return (vt & Variant.VT_ARRAY) != 0 || fixedArrayDimensions != null;
    }

    /** The Java proxy of an interface pointer of this parameter's type. */
    Object wrap(StdObjRef ref) throws java.io.IOException
    {
        // A class is built from a constructor taking the reference. If that fails, the failure is
        // logged and a proxy is made as for an interface.
        if (!assocClass.isInterface())
        {
            try
            {
                return assocClass.getConstructor(Object.class).newInstance(ref);
            }
            catch (Exception e)
            {
                Log.log(3, e.toString());
            }
        }
        return InterfaceDesc.createProxy(ref, assocUuid);
    }

    public String toString()
    {
        return name + " " + vt + " " + flags;
    }
}
