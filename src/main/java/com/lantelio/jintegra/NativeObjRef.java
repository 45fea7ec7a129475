package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * The runtime's entry points into its native library, which hosts COM in a Windows process: starting
 * COM on a thread, and the window handle of a Canvas. The library is loaded only in such a host;
 * elsewhere these calls fail or take their fallback.
 */
class NativeObjRef extends StdObjRef
{
    /** The native thunk through which COM reaches the Java object. */
    long thunk;

    /** A reference to a Java object's interface iid behind its native thunk. */
    NativeObjRef(String iid, int flags, long thunk)
    {
        super(0, 0, null, null);
        // The iid arrives in string form and is parsed here.
        this.iid = new Uuid(iid);
        this.thunk = thunk;
    }

    /** The proxy through which the native library serves the Java object behind the thunk. */
    native ObjectProxy getObjectProxy();

    /** Initialises COM on the calling thread; a description of the outcome, or null on failure. */
    static native String initializeCOM(int flags, boolean firstOption, boolean secondOption,
        boolean thirdOption, boolean fourthOption, boolean fifthOption);

    /** The Windows handle of the canvas, or 0 when COM is not reached through the native library. */
    static long getJdk13WindowsHandle(Canvas canvas)
    {
        // Outside native mode, 0 is returned without calling into the native library, which may
        // not be loaded.
        return Dispatch.isNativeMode() ? getWindowsHandle(canvas) : 0;
    }

    private static native long getWindowsHandle(Canvas canvas);
}
