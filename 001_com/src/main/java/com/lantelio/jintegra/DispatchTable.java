/*
 * Keeps a keyed table of Dispatch wrappers around remote object references for a target object. It
 * calls the target's register and unregister methods by reflection as wrappers are added and
 * removed. exportDispatch builds and registers a wrapper and returns its key, and releaseDispatch
 * takes that key back. enumerateRefs pages through the current keys with an enumeration kept per
 * caller until forget drops it.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class DispatchTable {

    Object target;
    Method registerMethod;
    Method unregisterMethod;
    Uuid interfaceId;
    Object owner;
    Hashtable dispatchesByKey = new Hashtable();
    Hashtable enumerationsByObject = new Hashtable();
    Constructor dispatchConstructor;
    /**
     * This field is static, so every table draws keys from one sequence starting at 1: the first
     * export returns 1 and the next returns 2.
     */
    static long nextKey = 1;
    static Class refClass;

    Object getOwner() {
        return owner;
    }

    Uuid getInterfaceId() {
        return interfaceId;
    }

    DispatchTable(Object target, Method registerMethod, Method unregisterMethod, Class dispatchClass, Object owner, Uuid interfaceId) throws NoSuchMethodException {
        this.target = target;
        this.registerMethod = registerMethod;
        this.unregisterMethod = unregisterMethod;
        this.owner = owner;
        this.interfaceId = interfaceId;
        // refClass is looked up by name; if it cannot be loaded it stays null, dispatchConstructor
        // stays null, and exportDispatch builds wrappers with InterfaceDesc.createProxy instead.
        if ((refClass == null ? (refClass = loadClass(xorDecode(""))) : refClass) != null)
            dispatchConstructor = dispatchClass.getConstructor(refClass);
    }

    DispatchTable(Object target, Method registerMethod, Method unregisterMethod, String className, Object owner, Uuid interfaceId) throws ClassNotFoundException, NoSuchMethodException {
        // The dispatch class name is className plus a fixed suffix, so a missing class surfaces
        // here as ClassNotFoundException.
        this(target, registerMethod, unregisterMethod, Class.forName(className + xorDecode("")), owner, interfaceId);
    }

    long exportDispatch(StdObjRef stdObjRef) throws InstantiationException, IllegalAccessException, InvocationTargetException, IOException {
        // Wrap the reference in a new Dispatch
        Object[] args = new Object[1];
        args[0] = stdObjRef;
        Dispatch disp = (Dispatch)(dispatchConstructor == null ? InterfaceDesc.createProxy(stdObjRef, interfaceId) : dispatchConstructor.newInstance(args));
        try {
            // release the passed reference if the Dispatch ended up with another one
            disp.queryInterface();
            // If queryInterface throws IOException, this comparison is skipped and nothing is
            // released, but the wrapper is still registered below.
            if (disp.getObjRef() != stdObjRef)
                Cleaner.release(stdObjRef);
        }
        catch (IOException e) {
        }

        // Hand the Dispatch to the register method
        args[0] = disp;
        Log.log(3, xorDecode("") + registerMethod);
        registerMethod.invoke(target, args);

        // The key is taken only after the register call returns, so a register method that throws
        // uses up no key and leaves nothing stored.
        long key = nextKey++;
        dispatchesByKey.put(new Long(key), disp);

        Log.trace(xorDecode("") + key + xorDecode("") + dispatchesByKey);
        return key;
    }

    Dispatch releaseDispatch(long key) throws IllegalAccessException, InvocationTargetException {
        // The entry is removed before unregisterMethod runs, so the key is gone from the table
        // even if that call throws.
        Dispatch disp = (Dispatch)dispatchesByKey.remove(new Long(key));
        Log.trace(xorDecode("") + key + xorDecode("") + dispatchesByKey);

        Object[] args = new Object[1];
        args[0] = disp;
        unregisterMethod.invoke(target, args);

        Cleaner.release(disp);

        return disp;
    }

    // Each caller continues its own enumeration over the registered keys;
    // returns how many entries were filled in.
    int enumerateRefs(Object user, long[] keys, StdObjRef[] refs) throws IOException {
        Enumeration enu = (Enumeration)enumerationsByObject.get(user);

        Log.log(3, xorDecode("") + user + xorDecode("") + enu);

        dispatchesByKey.size();
        if (enu == null) {
            // With five entries and a keys array of length 2, successive calls return 2, 2, 1 and
            // then 0 until forget is called. refs must be at least as long as the number of
            // entries filled.
            enu = dispatchesByKey.keys();
            enumerationsByObject.put(user, enu);
        }
        int i = 0;
        for (;;) {
            if (i < keys.length && enu.hasMoreElements()) {
                Long l = (Long)enu.nextElement();
                keys[i] = l.longValue();
                refs[i] = ((Dispatch)dispatchesByKey.get(l)).getObjRef();
                i++;
            } else {
                break;
            }
        }

        if (i < keys.length) {
            Log.log(3, xorDecode("") + user + xorDecode("") + i + xorDecode(""));
            return i;
        }

        Log.log(3, xorDecode("") + user + xorDecode("") + keys.length + xorDecode(""));
        return keys.length;
    }

    /**
     * Dropping the stored enumeration makes the next enumerateRefs call for this user start again
     * from the first key.
     */
    void forget(Object user) {
        Log.log(3, xorDecode("") + user + xorDecode(""));
        enumerationsByObject.remove(user);
    }
    
    /**
     * Returns null instead of throwing when the class is absent, which the constructor takes as
     * the cue to use proxies.
     */
    static Class loadClass( String name ) {
        try { return Class.forName(name); } catch (ClassNotFoundException exc) { return null; }
    }

    private static String xorDecode(String src) {
        char[] dataChars = src.toCharArray();
        for (int i = 0, n = dataChars.length; i < n; i++) {
            char c;
            switch (i % 5) {
            case 0:
                c = 'k';
                break;
            case 1:
                c = '+';
                break;
            case 2:
                c = '\006';
                break;
            case 3:
                c = 'H';
                break;
            default:
                c = '%';
                break;
            }
            dataChars[i] ^= c;
        }
        return new String(dataChars);
    }
}
