package com.lantelio.jintegra;

/**
 * Implemented by the generated wrappers of a COM object (such as ocxhost.Container): gives the
 * Dispatch that carries the object reference.
 */
public interface RemoteObjRef
{
    Dispatch getJintegraDispatch();
}
