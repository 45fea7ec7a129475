/*
 * Container gives Java callers a COM automation object through the IContainer interface, and it
 * holds the IContainerProxy that does the actual calls. The constructors and static factories
 * build that proxy in one of two ways: from a server name and optional AuthInfo, or from a
 * dispatch object that already exists. Each interface method passes straight to the proxy. Most of
 * them catch AutomationException, and some also catch NoSuchFieldException, and rethrow it after
 * recording the stack trace again. The getters expose the proxy as both the IContainer and the
 * Dispatch view, and release hands it to Cleaner. decodeString turns the embedded string literals
 * into the text the proxy and the version query use.
 */
package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Cleaner;
import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.RemoteObjRef;

import java.io.IOException;
import java.net.UnknownHostException;

public class Container implements RemoteObjRef, IContainer
{
    protected String getJintegraVersion()
    {
        return decodeString("");
    }

    public IContainer getAsIContainer()
    {
        return this.proxy;
    }

    /**
     * Returns false when no proxy is set. Otherwise the argument goes as given to the proxy's
     * equals and is not unwrapped first.
     */
    public boolean equals(Object other)
    {
        return this.proxy == null ? false : this.proxy.equals(other);
    }

    /**
     * Both static factories get a Dispatch from the runtime and wrap it with the Object
     * constructor, so no new server connection is set up here.
     */
    public static Container getActiveObject()
        throws AutomationException, IOException       
    {
        return new Container(Dispatch.getActiveObject(decodeString("")));
    }

    public static Container bindUsingMoniker(String name)
        throws AutomationException, IOException       
    {
        return new Container(Dispatch.bindUsingMoniker(name));
    }

    public Dispatch getJintegraDispatch()
    {
        return this.proxy;
    }

    /**
     * The no-argument and AuthInfo-only constructors use a server name produced by decodeString
     * and chain to the two-argument constructor.
     */
    public Container () throws IOException, UnknownHostException
    {
        this(decodeString(""), null);
    }

    public Container (String server) throws IOException, UnknownHostException
    {
        this(server, null);
    }

    public Container (AuthInfo authInfo)
      throws IOException, UnknownHostException
    {
        this(decodeString(""), authInfo);
    }

    public Container (String server, AuthInfo authInfo) throws IOException, UnknownHostException
    {
        // The proxy is built from a decoded identifier string plus the caller's server and
        // credentials, and an IOException from the connection leaves no instance.
        this.proxy = new IContainerProxy(decodeString(""), server, authInfo);
    }

    /**
     * This wraps a dispatch object the caller already has, so no server or authentication is
     * involved.
     */
    public Container (Object iDispatch) throws IOException
    {
        this.proxy = new IContainerProxy(iDispatch);
    }


    /**
     * After release the proxy field still points at the released object, so calls made later go to
     * it.
     */
    public void release()
    {
        Cleaner.release(this.proxy);
    }

    /**
     * IOException passes through unchanged, and only the two listed checked exceptions are caught
     * and rethrown.
     */
    public Object getPropertyByName(String name) throws NoSuchFieldException, IOException, AutomationException
    {
        try
        {
            return this.proxy.getPropertyByName(name);
        }
        catch (AutomationException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
        catch (NoSuchFieldException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
    }

    public Object getPropertyByName(String name, Object param) throws NoSuchFieldException, IOException, AutomationException
    {
        try
        {
            return this.proxy.getPropertyByName(name, param);
        }
        catch (AutomationException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
        catch (NoSuchFieldException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
    }

    /**
     * Unlike its siblings, this passes exceptions on without refilling their stack trace.
     */
    public Object invokeMethodByName(String name, Object[] args) throws NoSuchMethodException, IOException, AutomationException
    {
        return this.proxy.invokeMethodByName(name, args);
    }

    public Object create(String strCLSID)
        throws IOException, AutomationException       
    {
        try
        {
            return this.proxy.create(strCLSID);
        }
        catch (AutomationException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
    }

    public void setVisible(boolean bVisible)
        throws IOException, AutomationException       
    {
        try
        {
            this.proxy.setVisible(bVisible);
        }
        catch (AutomationException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
    }

    public void move(int xLeft, int yTop, int cx, int cy)
        throws IOException, AutomationException       
    {
        try
        {
            this.proxy.move(xLeft, yTop, cx, cy);
        }
        catch (AutomationException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
    }

    public IContainer newContainer()
        throws IOException, AutomationException       
    {
        try
        {
            return this.proxy.newContainer();
        }
        catch (AutomationException e)
        {
            // re-record the stack trace at this call site
            e.fillInStackTrace();
            throw e;
        }
    }

    private static final String emptyString = "";
    /**
     * Every constructor assigns this, directly or by chaining, so it stays null only while
     * construction is in progress.
     */
    private IContainerProxy proxy = null;
    private static String decodeString(String input)
    {
        char[] res = input.toCharArray();
        int i = 0;
        // The key character repeats every five positions. For example, index 7 gives 7 % 5 = 2 and
        // uses the third key character. Because XOR undoes itself, decoding twice gives back the
        // input.
        for (int cnt = res.length; i < cnt; i++)
            switch (i % 5)
            {
                case 0:
                    res[i] = (char)(res[i] ^ 'L');
                    break;
                case 1:
                    res[i] = (char)(res[i] ^ '>');
                    break;
                case 2:
                    res[i] = (char)(res[i] ^ '3');
                    break;
                case 3:
                    res[i] = (char)(res[i] ^ '\027');
                    break;
                default:
                    res[i] = (char)(res[i] ^ '\'');
                    break;
            }
        // The result always has the same length as the input, and an empty input gives an empty
        // string.
        return new String(res);
    }
}
