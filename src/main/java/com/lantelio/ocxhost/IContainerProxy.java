package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Dispatch;

import java.io.IOException;

/**
 * The proxy to an ActiveX container COM object: each IContainer method is an IDispatch call by its
 * member name.
 */
public class IContainerProxy extends Dispatch implements IContainer
{
    /** Activates the container class on a host. */
    public IContainerProxy(String clsid, String host, AuthInfo authInfo) throws IOException
    {
        super(clsid, null, host, authInfo);
    }

    /** A proxy on an object that is an IContainer already: another proxy, or a Java object. */
    public IContainerProxy(Object obj) throws IOException
    {
        super(obj, null);
    }

    public Object create(String strCLSID) throws IOException, AutomationException
    {
        return call("create", new Object[] {strCLSID});
    }

    public void setVisible(boolean bVisible) throws IOException, AutomationException
    {
        // The argument array holds Objects, so the boolean is boxed.
        call("setVisible", new Object[] {Boolean.valueOf(bVisible)});
    }

    public void move(int xLeft, int yTop, int cx, int cy) throws IOException, AutomationException
    {
        // Each int is boxed so that it can go in the Object array.
        call("move", new Object[] {Integer.valueOf(xLeft), Integer.valueOf(yTop), Integer.valueOf(cx), Integer.valueOf(cy)});
    }

    public IContainer newContainer() throws IOException, AutomationException
    {
        Object container = call("newContainer", new Object[0]);
        // A null result stays null. Any other result is wrapped so the caller gets an IContainer
        // rather than a raw dispatch object.
        return container == null ? null : new IContainerProxy(container);
    }

    /**
     * invokeMethodByName reports an unknown member as NoSuchMethodException. It is rethrown as
     * AutomationException so each IContainer method keeps its declared throws clause.
     */
    private Object call(String name, Object[] args) throws IOException, AutomationException
    {
        try
        {
            return invokeMethodByName(name, args);
        }
        catch (NoSuchMethodException e)
        {
            throw new AutomationException(e);
        }
    }
}
