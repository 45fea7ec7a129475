package com.lantelio.jintegra;

/**
 * Frees COM object references held by Java code: release gives back the references behind a proxy
 * (a Dispatch, a wrapper with a Dispatch, or an object reference); releaseAll, at shutdown, gives
 * back every reference held on remote exporters.
 */
public class Cleaner
{
    public static void release(Object o)
    {
        // Unwraps step by step: a wrapper gives its Dispatch, a Dispatch its object reference.
        // Anything else is ignored.
        if (o instanceof RemoteObjRef)
            o = ((RemoteObjRef)o).getJintegraDispatch();
        if (o instanceof Dispatch)
            o = ((Dispatch)o).getObjRef();
        if (o instanceof StdObjRef)
            ((StdObjRef)o).release(null);
    }

    public static void releaseAll()
    {
        RemoteOxidResolver.shutdownAll();
    }

    public static void addUnreferencedListener(Unreferenced listener)
    {
        UnreferencedNotifier.addListener(listener);
    }
}
