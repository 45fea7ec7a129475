package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * The server side of an exported Java object: serves calls by reflection. IDispatch members are
 * the public methods of the object's class and its bean properties (getX/isX/setX) and public
 * fields, named without regard to case; a member's DISPID is its place in the sorted list of names,
 * from 1. Vtable calls go to the Java method of the interface description's member.
 */
abstract class ObjectProxy
{
    /** How long an object whose last client reference is gone stays exported (0: not at all). */
    static long releaseDelay = 0L;
    /** The period of the task that releases expired objects. */
    static long cleanupInterval = 60000L;
    /**
     * Sorted member names per class, filled by namesOf under its lock. Entries are never removed.
     */
    private static Hashtable namesByClass = new Hashtable();

    Object target;
    Object owner;
    /** The Java object that handles calls instead of the target, set while it listens to events. */
    Object proxy;
    /** Objects that serve the calls of an interface in the target's place, by IID. */
    Hashtable intermediaries = new Hashtable();
    /** The connection points found on the target, by source interface IID. */
    Hashtable connectionPoints = new Hashtable();
    /** When the object is released after its last reference went (0 none, -1 never). */
    long countZeroTime = 0L;

    ObjectProxy(Object target, Object owner)
    {
        this.target = target;
        this.owner = owner;
    }

    abstract void release();

    Object getObject()
    {
        return target;
    }

    /** The context (thread or causality) in which the object was exported; its calls run in it. */
    Object getThreadContext()
    {
        return owner;
    }

    void setProxy(Object proxy)
    {
        this.proxy = proxy;
    }

    void addIntermediary(Uuid iid, Object o)
    {
        intermediaries.put(iid, o);
    }

    private Object callee()
    {
        // DISPIDs follow the class of this object, so setting proxy changes which member a DISPID
        // names.
        return proxy != null ? proxy : target;
    }

    /**
     * Loads the interface descriptions of the interfaces that the target implements: each
     * interface's proxy class registers its description when it is loaded.
     */
    void searchInterface(Uuid iid)
    {
        if (InterfaceDesc.find(iid) != null)
            return;
        // Superclasses are walked because getInterfaces gives only the interfaces a class declares
        // itself.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass())
        {
            Class[] itfs = c.getInterfaces();
            for (int i = 0; i < itfs.length; i++)
                InterfaceDesc.loadProxyClass(itfs[i]);
        }
    }

    static String interfaceNameOf(Uuid iid)
    {
        InterfaceDesc d = InterfaceDesc.find(iid);
        return d != null ? d.targetClass.getName() : ErrorUuids.nameOf(iid);
    }

    /** The Java listener interface of a COM source interface, or null. */
    static Class findSourceClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /** The name by which a listener interface is added and removed (addKey, removeKey). */
    static String listenerKey(Class c)
    {
        // The simple name: "a.b.FooListener" gives "FooListener".
        return c == null ? null : c.getName().substring(c.getName().lastIndexOf('.') + 1);
    }

    /** The target's add method for the listener interface. */
    Method findAddMethod(String itfName, String key)
    {
        if (key == null)
            key = itfName.substring(itfName.lastIndexOf('.') + 1);
        Method[] ms = target.getClass().getMethods();
        for (int i = 0; i < ms.length; i++)
        {
            // The first public one-argument add method wins; getMethods returns methods in no
            // fixed order.
            if (ms[i].getName().equals("add" + key) && ms[i].getParameterTypes().length == 1)
                return ms[i];
        }
        return null;
    }

    /** The remove method that goes with an add method. */
    Method findRemoveMethod(Method add)
    {
        if (add == null)
            return null;
        try
        {
            // addFooListener pairs with removeFooListener taking the same parameter types.
            return target.getClass().getMethod("remove" + add.getName().substring(3), add.getParameterTypes());
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    /** Calls a member of an interface description with the arguments read for it. */
    Object invokeMember(InterfaceDesc desc, int index, Object[] args) throws AutomationException
    {
        MemberDesc m = desc.getMember(index);
        // An intermediary registered for the IID serves the call in place of the callee.
        Object o = intermediaries.get(desc.iid);
        if (o == null)
            o = callee();
        try
        {
            Method method = m.method != null ? m.method : o.getClass().getMethod(m.name, m.paramTypes);
            return method.invoke(o, args);
        }
        catch (InvocationTargetException e)
        {
            throw AutomationException.fromThrowable(e);
        }
        catch (Exception e)
        {
            throw AutomationException.fromThrowable(e);
        }
    }

    /** The sorted member names of a class, upper case. */
    private static synchronized String[] namesOf(Class c)
    {
        String[] names = (String[])namesByClass.get(c);
        if (names == null)
        {
            TreeSet set = new TreeSet();
            Method[] ms = c.getMethods();
            for (int i = 0; i < ms.length; i++)
            {
                // Object's own methods get no DISPIDs.
                if (ms[i].getDeclaringClass() == Object.class)
                    continue;
                String n = ms[i].getName();
                // Upper-cased into a set, so overloads, and a property's getter, setter and field,
                // share one name. With getName and setName: GETNAME 1, NAME 2, SETNAME 3.
                set.add(n.toUpperCase());
                String p = propertyOf(n);
                if (p != null)
                    set.add(p.toUpperCase());
            }
            Field[] fs = c.getFields();
            for (int i = 0; i < fs.length; i++)
            {
                if (!Modifier.isStatic(fs[i].getModifiers()))
                    set.add(fs[i].getName().toUpperCase());
            }
            names = (String[])set.toArray(new String[set.size()]);
            namesByClass.put(c, names);
        }
        return names;
    }

    /** The property that a getter or setter name stands for, or null. */
    private static String propertyOf(String n)
    {
        // "getX", "setX" and "isX" give "X". A bare "get", "set" or "is" gives none.
        if ((n.startsWith("get") || n.startsWith("set")) && n.length() > 3)
            return n.substring(3);
        if (n.startsWith("is") && n.length() > 2)
            return n.substring(2);
        return null;
    }

    /** The DISPID of a member name (upper case), -1 if the object has no such member. */
    int getIdOfName(String name)
    {
        String[] names = namesOf(callee().getClass());
        for (int i = 0; i < names.length; i++)
        {
            // Compared in upper case, so names match without regard to case.
            if (names[i].equals(name.toUpperCase()))
                return i + 1;
        }
        return -1;
    }

    /**
     * Serves IDispatch::Invoke: flags 1 call a method, 2 get a property, 4 or 8 put one. A by-reference
     * argument (VT_BYREF) is passed to a Java array parameter of one element and takes back what
     * the method left there.
     */
    Variant performIDispatchInvoke(int dispId, long flags, Variant[] params) throws AutomationException
    {
        Object o = callee();
        String[] names = namesOf(o.getClass());
        // DISPIDs run from 1 to the number of names.
        if (dispId < 1 || dispId > names.length)
            throw new AutomationException(AutomationException.memberNotFoundCode);
        String name = names[dispId - 1];
        int n = params == null ? 0 : params.length;
        Method[] ms = o.getClass().getMethods();
        for (int i = 0; i < ms.length; i++)
        {
            String mn = ms[i].getName().toUpperCase();
            // Flag bits may be combined: with 3, either a method or a getter fits. A get also fits
            // a method with the bare name.
            boolean fits = (flags & 1) != 0 && mn.equals(name)
                || (flags & 2) != 0 && (mn.equals("GET" + name) || mn.equals("IS" + name) || mn.equals(name))
                || (flags & 12) != 0 && mn.equals("SET" + name);
            Class[] types = ms[i].getParameterTypes();
            // A method must take exactly as many parameters as were passed.
            if (!fits || types.length != n)
                continue;
            Object[] args = new Object[n];
            try
            {
                for (int k = 0; k < n; k++)
                    args[k] = argument(params[k], types[k]);
            }
            catch (IllegalArgumentException e)
            {
                // An argument that cannot be converted moves on to the next method, not to an
                // error.
                continue;
            }
            Object result;
            try
            {
                // The first method that fits runs. With overloads that all fit, which one runs
                // depends on getMethods order.
                result = ms[i].invoke(o, args);
            }
            catch (InvocationTargetException e)
            {
                throw AutomationException.fromThrowable(e);
            }
            catch (IllegalAccessException e)
            {
                throw AutomationException.fromThrowable(e);
            }
            // For example, a VT_BYREF value of 5 goes into an int[] parameter; if the method
            // stores 7 in element 0, the parameter's value becomes 7. Arrays passed as arrays are
            // not copied back.
            for (int k = 0; k < n; k++)
            {
                if (params[k] != null && (params[k].vt & Variant.VT_BYREF) != 0 && args[k] != null && args[k].getClass().isArray()
                    && !(params[k].value != null && params[k].value.getClass().isArray()))
                    params[k].value = Array.get(args[k], 0);
            }
            // A void method answers null. Any other result, even null, is wrapped as a VT_VARIANT.
            return ms[i].getReturnType() == void.class ? null : new Variant(null, Variant.VT_VARIANT, result);
        }
        try
        {
            // When no method fits, a public field of that name is tried: a get with no arguments,
            // or a put with one.
            Field f = o.getClass().getField(fieldName(o.getClass(), name));
            if ((flags & 2) != 0 && n == 0)
                return new Variant(null, Variant.VT_VARIANT, f.get(o));
            if ((flags & 12) != 0 && n == 1)
            {
                // A value that does not convert, or a null params[0], ends in memberNotFound
                // through the catch below.
                f.set(o, coerce(params[0].value, f.getType()));
                return null;
            }
        }
        catch (Exception e)
        {
            // no such field: the member does not take these arguments
        }
        throw new AutomationException(AutomationException.memberNotFoundCode);
    }

    private static String fieldName(Class c, String upper)
    {
        Field[] fs = c.getFields();
        for (int i = 0; i < fs.length; i++)
        {
            if (fs[i].getName().toUpperCase().equals(upper))
                return fs[i].getName();
        }
        // With no field of that name, the upper-case name comes back and getField fails.
        return upper;
    }

    /** The Java argument for a parameter of the given type. */
    private static Object argument(Variant v, Class type)
    {
        Object value = v == null ? null : v.value;
        if (v != null && (v.vt & Variant.VT_BYREF) != 0 && type.isArray() && !(value != null && value.getClass().isArray()))
        {
            // A one-element array of the component type, so the method can hand a value back in
            // element 0.
            Object holder = Array.newInstance(type.getComponentType(), 1);
            if (value != null)
                Array.set(holder, 0, coerce(value, type.getComponentType()));
            return holder;
        }
        return coerce(value, type);
    }

    /** Converts a value read from a VARIANT to a parameter type; IllegalArgumentException if it cannot. */
    static Object coerce(Object value, Class type)
    {
        if (value == null)
        {
            // A null cannot become a primitive; the exception makes the caller try the next
            // method.
            if (type.isPrimitive())
                throw new IllegalArgumentException();
            return null;
        }
        if (type.isInstance(value))
            return value;
        if (value instanceof Number)
        {
            Number x = (Number)value;
            // Java's narrowing rules apply: 300 to byte is 44, and 3.9 to int is 3.
            if (type == int.class || type == Integer.class) return new Integer(x.intValue());
            if (type == short.class || type == Short.class) return new Short(x.shortValue());
            if (type == long.class || type == Long.class) return new Long(x.longValue());
            if (type == double.class || type == Double.class) return new Double(x.doubleValue());
            if (type == float.class || type == Float.class) return new Float(x.floatValue());
            if (type == byte.class || type == Byte.class) return new Byte(x.byteValue());
        }
        // Boxed Boolean and Character are already handled by isInstance; the primitive types need
        // these checks.
        if (type == boolean.class && value instanceof Boolean) return value;
        if (type == char.class && value instanceof Character) return value;
        if (type.isArray() && value.getClass().isArray())
            return Variant.coerceArray(value, type.getComponentType());
        // Any other value becomes its toString: Integer 5 becomes "5".
        if (type == String.class)
            return value.toString();
        throw new IllegalArgumentException();
    }

    public String toString()
    {
        return getClass().getName() + " " + target;
    }
}
