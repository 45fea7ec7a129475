package com.lantelio.jintegra;

import com.lantelio.spi.Executor;

import java.io.IOException;
import java.security.AccessController;

/**
 * The base of every proxy to a COM object: it holds the object reference and calls the object
 * through IDispatch by member name (GetIDsOfNames, then Invoke) or through its vtable with the
 * interface description of a generated proxy. The statics hold the runtime's switches and its
 * thread manager.
 */
public class Dispatch
{
    static boolean skipBoundsCheck;
    static boolean flowFlag;
    static int controlFlag;
    static int flowControl;
    static boolean alternateFlow;
    static boolean altFlow;
    static boolean debugMode;
    private static Executor threadManager;

    private StdObjRef objRef;
    private String iid;
    private AuthInfo authInfo;
    private ConnectionPointContainer connectionPoints;

    public Dispatch()
    {
    }

    /** A proxy on an object reference. */
    public Dispatch(StdObjRef objRef)
    {
        this.objRef = objRef;
    }

    /**
     * A proxy on an interface of an object: another proxy, a wrapper of one (RemoteObjRef), an object
     * reference, or a Java object, which is exported.
     */
    public Dispatch(Object obj, String iid) throws IOException
    {
        this.iid = iid;
        this.objRef = ObjectExporter.createObjRef(obj, iid == null ? null : new Uuid(iid), null);
    }

    /** A proxy on a new instance of a COM class, activated on a host. */
    public Dispatch(String clsid, String iid, String host, AuthInfo authInfo) throws IOException
    {
        this.iid = iid;
        this.authInfo = authInfo;
        // With no iid the proxy speaks IDispatch.
        Uuid itf = iid == null ? ErrorUuids.IID_IDISPATCH : new Uuid(iid);
        this.objRef = RemoteOxidResolver.getExporterByHost(host).remoteActivate(new Uuid(clsid), itf, authInfo);
    }

    public StdObjRef getObjRef()
    {
        return objRef;
    }

    protected String getJintegraVersion()
    {
        return Version.getVersion();
    }

    /** Asks the object for this proxy's interface and keeps the reference that it gives. */
    public void queryInterface() throws IOException
    {
        if (iid == null)
            return;
        // The old reference is kept when the query gives none.
        StdObjRef r = objRef.queryInterface(new Uuid(iid), authInfo);
        if (r != null)
            objRef = r;
    }

    private Uuid interfaceId()
    {
        return iid == null ? ErrorUuids.IID_IDISPATCH : new Uuid(iid);
    }

    public Object invokeMethodByName(String name, Object[] args) throws NoSuchMethodException, IOException, AutomationException
    {
        int id = getIdOfName(name);
        if (id == -1)
            throw new NoSuchMethodException(name);
        // Flag 1 is DISPATCH_METHOD.
        return invoke(name, id, 1, args);
    }

    public Object getPropertyByName(String name) throws NoSuchFieldException, IOException, AutomationException
    {
        return getPropertyByName(name, null, 0);
    }

    public Object getPropertyByName(String name, Object param) throws NoSuchFieldException, IOException, AutomationException
    {
        return getPropertyByName(name, new Object[] {param}, 1);
    }

    private Object getPropertyByName(String name, Object[] args, int n) throws NoSuchFieldException, IOException
    {
        int id = getIdOfName(name);
        if (id == -1)
            throw new NoSuchFieldException(name);
        // Flag 2 is DISPATCH_PROPERTYGET.
        return invoke(name, id, 2, args);
    }

    /** The ORPCTHIS that starts every call: COM version, flags, reserved, causality id, no extensions. */
    private NdrWriter request() throws IOException
    {
        NdrWriter w = new NdrWriter(true, null);
        w.writeShort(objRef.getMajorVersion(), null, null);
        w.writeShort(objRef.getMinorVersion(), null, null);
        // Flags and reserved, both 0.
        w.writeLong(0, null, null);
        w.writeLong(0, null, null);
        // A fresh causality id for every call.
        w.writeUuid(new Uuid(), null);
        // No extensions.
        w.writeLong(0, null, null);
        return w;
    }

    /** Sends a call and returns the reader of its results, after the ORPCTHAT. */
    private NdrReader send(int opnum, String name, NdrWriter body, Uuid itf) throws IOException
    {
        Request r = new Request(opnum, body.getBytes(), name, itf);
        objRef.sendRequest(r, itf, authInfo);
        // A failure from sending the request is thrown here.
        if (r.getException() != null)
            throw r.getException();
        return r.getNis();
    }

    /** IDispatch::GetIDsOfNames for one name: its DISPID, or -1 when the object has no such member. */
    private int getIdOfName(String name) throws IOException
    {
        NdrWriter w = request();
        // riid must be IID_NULL.
        w.writeUuid(ErrorUuids.NULL_UUID, null);
        w.writeLong(1, null, null);
        w.writePointer(null, null);
        // Maximum and actual counts include the terminating zero: "Name" gives 5.
        w.writeLong(name.length() + 1, null, null);
        w.writeLong(0, null, null);
        w.writeLong(name.length() + 1, null, null);
        w.writeWString(name, null);
        w.writeShort(0, null, null);
        // cNames, then lcid 0.
        w.writeLong(1, null, null);
        w.writeLong(0, null, null);
        // Opnum 5 of IDispatch is GetIDsOfNames.
        NdrReader in = send(5, name, w, ErrorUuids.IID_IDISPATCH);
        in.readUnsignedInt(null, null);
        // The DISPID, used only when the HRESULT after it is 0.
        int id = in.readInt(null, null);
        return in.readUnsignedInt(null, null) == 0 ? id : -1;
    }

    /**
     * IDispatch::Invoke. The arguments go in DISPPARAMS, last first; those given as Variants of a
     * VT_BYREF type go also in the by-reference list, and take back the values that the callee left.
     */
    private Object invoke(String name, int dispId, int flags, Object[] args) throws IOException
    {
        int n = args == null ? 0 : args.length;
        Variant[] v = new Variant[n];
        int refs = 0;
        for (int i = 0; i < n; i++)
        {
            // Plain values are wrapped as VT_VARIANT; given Variants keep their own type.
            v[i] = args[i] instanceof Variant ? (Variant)args[i] : new Variant(name, Variant.VT_VARIANT, args[i]);
            if ((v[i].vt & Variant.VT_BYREF) != 0)
                refs++;
        }
        NdrWriter w = request();
        w.writeLong(dispId, null, null);
        w.writeUuid(ErrorUuids.NULL_UUID, null);
        w.writeLong(0, null, null);
        // wFlags: DISPATCH_METHOD or DISPATCH_PROPERTYGET.
        w.writeLong(flags, null, null);
        w.writePointer(null, null);
        // No named arguments.
        w.writeLong(0, null, null);
        w.writeLong(n, null, null);
        w.writeLong(0, null, null);
        w.writeLong(n, null, null);
        for (int i = 0; i < n; i++)
            w.writePointer(null, null);
        // DISPPARAMS holds arguments right to left: (a, b, c) are written c, b, a.
        for (int i = n - 1; i >= 0; i--)
            v[i].writeTo(w);
        Variant[] byRef = new Variant[refs];
        // cVarRef, then the size of rgVarRefIdx.
        w.writeLong(refs, null, null);
        w.writeLong(refs, null, null);
        for (int i = 0, j = 0; i < n; i++)
        {
            if ((v[i].vt & Variant.VT_BYREF) != 0)
            {
                byRef[j++] = v[i];
                // The index in DISPPARAMS order: with three arguments, args[0] is index 2.
                w.writeLong(n - 1 - i, null, null);
            }
        }
        // rgVarRef: the by-reference Variants again, in the order of rgVarRefIdx.
        w.writeLong(refs, null, null);
        for (int j = 0; j < refs; j++)
            w.writePointer(null, null);
        for (int j = 0; j < refs; j++)
            byRef[j].writeTo(w);

        // Opnum 6 of IDispatch is Invoke.
        NdrReader in = send(6, name, w, ErrorUuids.IID_IDISPATCH);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        Variant result = new Variant(name);
        result.readFrom(in);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readShort(null, null);
        in.readShort(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        long scode = in.readUnsignedInt(null, null);
        String source = in.readWideString(null);
        String description = in.readWideString(null);
        in.readWideString(null);
        in.readUnsignedInt(null, null);
        // One pointer per returned by-reference value; a null pointer carries no value.
        int count = (int)in.readUnsignedInt(null, null);
        long[] pointers = new long[count];
        for (int j = 0; j < count; j++)
            pointers[j] = in.readUnsignedInt(null, null);
        for (int j = 0; j < count; j++)
        {
            if (pointers[j] != 0)
            {
                Variant back = new Variant(name);
                back.readFrom(in);
                // Values go back into the caller's Variants in the order they were sent; any
                // beyond refs are read and dropped.
                if (j < refs)
                    byRef[j].value = back.value;
            }
        }
        long hr = in.readUnsignedInt(null, null);
        if (hr != 0)
            throw new AutomationException(scode != 0 ? scode : hr, source, description);
        return result.getVARIANT();
    }

    /**
     * Calls the member at a vtable index of this proxy's interface, through the interface description
     * of its generated proxy. By-reference and result parameters are one-element arrays in args; the
     * result is returned too.
     */
    public Object vtblInvoke(String name, int index, Object[] args) throws IOException, AutomationException
    {
        Uuid itf = interfaceId();
        MemberDesc desc = InterfaceDesc.getMemberDesc(itf, index);
        // Sized by the member's parameters: extra args are dropped, missing ones stay null.
        Object[] values = new Object[desc.params.length];
        System.arraycopy(args, 0, values, 0, Math.min(args.length, values.length));
        Marshaller m = new Marshaller(itf, index, values);
        m.setVersion(objRef.getMajorVersion(), objRef.getMinorVersion());
        m.setUuid(new Uuid());
        Request r = new Request(index, m.createRequest().getBytes(), name, itf);
        objRef.sendRequest(r, itf, authInfo);
        if (r.getException() != null)
            throw r.getException();
        NdrReader in = r.getNis();
        m.readResults(in);
        long hr = in.readUnsignedInt(null, null);
        if (hr != 0)
            throw new AutomationException(hr);
        // Copies back, so args holds any parameter that reading the results replaced.
        System.arraycopy(values, 0, args, 0, Math.min(args.length, values.length));
        int last = values.length - 1;
        // When the last parameter is the retval and holds a one-element array, its element is
        // returned; otherwise null.
        return last >= 0 && desc.params[last].isRetVal() && values[last] != null ? java.lang.reflect.Array.get(values[last], 0) : null;
    }

    /**
     * Subscribes a Java listener to the events of a source interface of this object (IConnectionPoint
     * Advise); returns the cookie that unadvise takes.
     */
    public Long advise(String sourceIid, Object listener) throws IOException
    {
        if (connectionPoints == null)
            connectionPoints = new ConnectionPointContainer(objRef, authInfo);
        return connectionPoints.getConnectionPoint(new Uuid(sourceIid), authInfo).advise(listener, listener, authInfo);
    }

    /** Ends the subscription that advise gave the cookie of. */
    public void unadvise(String sourceIid, Long cookie, Object listener) throws IOException
    {
        connectionPoints.getConnectionPoint(new Uuid(sourceIid), authInfo).unadvise(cookie, listener, authInfo);
    }

    /** The object registered as running under a name: a Windows service, which needs native mode. */
    public static Object getActiveObject(String progId) throws AutomationException, IOException
    {
        // Always throws.
        throw new AutomationException(AutomationException.notImplementedCode);
    }

    /** The object that a moniker names: a Windows service, which needs native mode. */
    public static Object bindUsingMoniker(String name) throws AutomationException, IOException
    {
        // Always throws.
        throw new AutomationException(AutomationException.notImplementedCode);
    }

    /**
     * Whether COM is reached through the native library, in a Windows host that loads it. This runtime
     * speaks DCOM instead.
     */
    public static boolean isNativeMode()
    {
        return false;
    }

    static boolean isAsyncReleaseEnabled()
    {
        return Environment.hasBatchFlag();
    }

    static boolean isAutoPingEnabled()
    {
        return Environment.hasKeepAliveFlag();
    }

    /** The thread manager, installed by ThreadManagerStarter on first use. */
    static Executor getExecutor()
    {
        if (threadManager == null)
            AccessController.doPrivileged(new ThreadManagerStarter());
        return threadManager;
    }

    static Executor getTaskExecutor()
    {
        return getExecutor();
    }

    /**
     * Unlike getExecutor, never starts the manager, so it gives null before the first start.
     */
    static Executor getThreadManager()
    {
        return threadManager;
    }

    static void setThreadManager(Executor executor)
    {
        threadManager = executor;
    }

    /** Called before the thread manager is looked up. */
    static void prepareThreadManager()
    {
    }

    /**
     * Called once the thread manager is installed: starts the task that releases expired objects, and
     * gives back every remote reference when the JVM shuts down.
     */
    static void onThreadManagerReady()
    {
        CleanupTask.schedule();
        // Each call adds one more hook.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    }
}
