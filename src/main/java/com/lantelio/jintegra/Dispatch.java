package com.lantelio.jintegra;

/**
 * The base of every proxy to a COM object.
 */
public class Dispatch
{
    static boolean skipBoundsCheck;
    static boolean flowFlag;
    static int controlFlag;

    /**
     * Whether COM is reached through the native library, in a Windows host that loads it. This runtime
     * speaks DCOM instead.
     */
    public static boolean isNativeMode()
    {
        return false;
    }
}
