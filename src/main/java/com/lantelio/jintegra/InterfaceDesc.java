package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A COM interface as the runtime serves and calls it: its IID, the Java interface that it maps to,
 * the interface it derives from and its members, in vtable order after those of IUnknown (and of
 * IDispatch, for dispatch interfaces). A program puts the description of each interface that it uses
 * in byIid, then names it with register; the generated proxy registers nothing.
 */
public class InterfaceDesc
{
    public static Hashtable byIid = new Hashtable();

    Uuid iid;
    Class targetClass;
    InterfaceDesc parent;
    int kind;
    Object typeInfo;
    MemberDesc[] members;

    public InterfaceDesc(Uuid iid, Class targetClass, InterfaceDesc parent, int kind, MemberDesc[] members)
    {
        this.iid = iid;
        this.targetClass = targetClass;
        this.parent = parent;
        this.kind = kind;
        this.members = members;
        for (int i = 0; i < members.length; i++)
        {
            try
            {
                // If targetClass is null or lacks the method, method stays null and invokeMember
                // looks it up on the callee at each call.
                members[i].method = targetClass.getMethod(members[i].name, members[i].paramTypes);
            }
            catch (Exception e)
            {
                // served by an intermediary, or looked up on the callee
            }
        }
    }

    /** The vtable index of the first member: after IUnknown's 3, or IDispatch's 7. */
    int firstIndex()
    {
        // A derived interface's members follow those of its parent chain: a parent starting at 7
        // with 2 members puts this one at 9.
        if (parent != null)
            return parent.firstIndex() + parent.members.length;
        // Only a description whose typeInfo is set and whose kind is not 7 starts at 3, as
        // EnumerationWrapper's does.
        return kind == 7 || typeInfo == null ? 7 : 3;
    }

    MemberDesc getMember(int index)
    {
        int first = firstIndex();
        // An index outside the members of the chain throws ArrayIndexOutOfBoundsException here,
        // not an AutomationException.
        return index < first && parent != null ? parent.getMember(index) : members[index - first];
    }

    static InterfaceDesc find(Uuid iid)
    {
        // Hashtable.get throws on a null key, hence the check.
        return iid == null ? null : (InterfaceDesc)byIid.get(iid);
    }

    /** Names the registered interface, for the logs and for finding a source interface's listeners. */
    public static void register(Uuid iid)
    {
        InterfaceDesc d = find(iid);
        if (d != null && d.targetClass != null)
            ErrorUuids.uuidsToNames.put(iid, d.targetClass.getName());
    }

    static MemberDesc getMemberDesc(Uuid iid, int index) throws AutomationException
    {
        InterfaceDesc d = find(iid);
        if (d == null)
            throw new AutomationException(AutomationException.noInterfaceCode);
        return d.getMember(index);
    }

    /** Loads the generated proxy class of a Java interface, the class named after it with "Proxy" added. */
    static Class loadProxyClass(Class itf)
    {
        try
        {
            // Loaded through the interface's own class loader and initialised, so its static
            // initialisers run.
            return Class.forName(itf.getName() + "Proxy", true, itf.getClassLoader());
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /** A Java proxy for an interface pointer: the generated proxy of its interface, else a Dispatch. */
    static Object createProxy(StdObjRef ref, Uuid iid) throws IOException
    {
        InterfaceDesc d = find(iid);
        Class c = d == null ? null : loadProxyClass(d.targetClass);
        if (c != null)
        {
            try
            {
                // The proxy needs a public constructor taking Object. Without one, the failure is
                // traced and a Dispatch is used.
                return c.getConstructor(Object.class).newInstance(ref);
            }
            catch (Exception e)
            {
                Log.log(3, e.toString());
            }
        }
        return new Dispatch(ref);
    }
}
