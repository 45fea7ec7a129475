package com.lantelio.jintegra;

/**
 * Java objects handed to COM through the native library, each behind a native thunk that COM calls.
 */
final class NativeObjectProxy
{
    /** The class that passed the licence check, for the native library. */
    static Class licensedClass;

    private NativeObjectProxy()
    {
    }

    static void registerLicensedClass(Class clazz)
    {
        // One class at a time: a later call replaces the earlier one.
        licensedClass = clazz;
    }

    /** A native thunk through which COM calls the object's interface iid. */
    static native long thunkFor(Object object, String iid);

    /** The proxy through which the native library serves the object. */
    static native ObjectProxy proxyFor(Object object);
}
