/*
 * Keeps the process-wide tables of exported objects and answers the remote reference-counting
 * requests that act on them. Proxies are indexed three ways: by interface id (ipid), by object id
 * (oid) and by the exported Java object itself in objectTable. The handleRem* methods read an NDR
 * request and look up each ipid in the ipid table. They then adjust that proxy's reference count
 * or build interface references, and write a reply in the same order as the request. createObjRef
 * is the outbound path: it finds or creates a proxy for a Java object under the objectTable lock.
 * Two periodic passes walk objectTable to refresh lifetimes and to release proxies whose count has
 * stayed at zero past their deadline.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

class ObjectExporter
{
    /**
     * XORs each character with a key that repeats every five positions, so the output has the same
     * length as the input and an empty input gives an empty result; because XOR undoes itself,
     * running the output through again gives back the original text.
     */
    private static String decryptString(String in_string)
    {
    char input[] = in_string.toCharArray();
    char[] newinput = new char[input.length];
    int key = 0;
    int index = 0;
        for(index = 0; index < input.length; index++)
        {
            switch (index % 5)
            {
            case 0:
                key = 0x48;
                break;
            case 1:
                key = 0x22;
                break;
            case 2:
                key = 0x7b;
                break;
            case 3:
                key = 0x0c;
                break;
            default:
                key = 0x19;
                break;
            }
        newinput[index] = (char)((input[index] ^ key));
        }
    return new String(newinput);
    }

    /**
     * Both tables are Hashtables, so each single put, get or remove is synchronized, but a lookup
     * followed by an update is not atomic.
     */
    private static Hashtable objectsByOid = new Hashtable();
    private static Hashtable objectsByIpid = new Hashtable();
    private static Uuid localUuid = new Uuid();
    private static long startTime;
    private int instanceCount;
    /**
     * The private instance context field below is static, so the most recently constructed
     * exporter sets the address that getContext returns for the whole process.
     */
    private static volatile int sequence;
    private static Executor executor = Dispatch.getExecutor();
    private static boolean licensed = false;
    private static ObjectExportChecker exportChecker = null;

    static
    {
        ObjectExporter.startTime = System.currentTimeMillis();
    }

    static String statsSummary()
    {
        return decryptString("") + ObjectExporter.objectsByOid.size() + decryptString("") + ObjectExporter.objectsByIpid.size();
    }

    /**
     * Sets the shared licensed flag when the class name has the expected prefix; otherwise it
     * throws and leaves the flag as it was.
     */
    protected static synchronized void verifyLicense(Class cls)
    {
        // just checks the name of the class
        if (cls.getName().startsWith(decryptString("")))
        {
                licensed = true;
        }
        else
        {
        throw new LicenseException(decryptString(""));
        }
    }

    

    static void dumpTables(PrintStream stream)
    {
        stream.println(decryptString("") + ObjectExporter.objectsByOid.size());
        stream.println(decryptString("") + ObjectExporter.objectsByIpid.size());
    }
    
    /**
     * Only one checker can be installed: once a non-null checker is set, any later call throws,
     * while installing null leaves the slot open for another call.
     */
    static synchronized void setExportChecker(ObjectExportChecker checker)
        throws SecurityException
    {
        if (ObjectExporter.exportChecker != null)
        {
            throw new SecurityException(Messages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
        }
        ObjectExporter.exportChecker = checker;
    }

    static void logTables()
    {
        Log.log(3, decryptString("") + ObjectExporter.objectsByOid);
        Log.log(3, decryptString("") + ObjectExporter.objectsByIpid);
    }
    
    static Object unwrapRef(StdObjRef reference)
    {
        return (reference == null) ? null : reference.getObject();
    }
    
    static long getStartTime()
    {
        return ObjectExporter.startTime;
    }
    
    static void registerIpid(Uuid ipid, ExportedObjectProxy disp)
    {
        ObjectExporter.objectsByIpid.put(ipid, disp);
    }
    
    /**
     * The oid is boxed into a Long key, and Long compares by value, so findByOid and unregisterOid
     * must be given the same numeric oid to hit this entry.
     */
    static void registerOid(long oid, ExportedObjectProxy disp)
    {
        ObjectExporter.objectsByOid.put(new Long(oid), disp);
    }

    static void unregisterIpid(Uuid ipid)
    {
        ObjectExporter.objectsByIpid.remove(ipid);
    }
    
    static void unregisterOid(long oid)
    {
        ObjectExporter.objectsByOid.remove(new Long(oid));
    }
    
    static Uuid getLocalUuid()
    {
        return ObjectExporter.localUuid;
    }

    static ExportedObjectProxy findByIpid(Uuid ipid)
    {
        return (ExportedObjectProxy)ObjectExporter.objectsByIpid.get(ipid);
    }

    static ExportedObjectProxy findByOid(Long oid)
    {
        return (ExportedObjectProxy)ObjectExporter.objectsByOid.get(oid);
    }
    
    private static NetworkAddress context;

    static NetworkAddress getContext()
    {
        return ObjectExporter.context;
    }
    
    /**
     * Each constructor call replaces the shared static context, so every exporter in the process
     * reports the latest address through getContext.
     */
    ObjectExporter(NetworkAddress context)
    {
        ObjectExporter.context = context;
        Log.log(2, decryptString("") + context + decryptString("") + ObjectExporter.startTime);
    }

    /**
     * The writer is created in aligned mode before the task is built, so the handler that later
     * fills it writes padded NDR output; the task carries this exporter so it can call back into
     * the handleRem methods.
     */
    void scheduleCall(ServerConnection conn, NdrReader input, int opnum, long oref, int vers, Uuid ipid, Uuid causalityId, int cf, CallerCredentials creds, PrintStream messages)
    {
        NdrWriter output = new NdrWriter(true, messages);
        output.setAligned(true);
        final RequestTask request = new RequestTask(this, conn, input, output, opnum, oref, vers, ipid, causalityId, cf, creds);
        RequestTask.submit(request);
    }

    void handleRemQueryInterface(NdrReader input, NdrWriter output) throws IOException
    {
        input.begin(decryptString(""));
        
        final Uuid ipid = input.readUuid(decryptString(""), decryptString(""));

        // The unsigned int read before the count and the one read after it are consumed only to
        // keep the reader in step with the wire layout; their values are not used.
        input.readUnsignedInt(decryptString(""), decryptString(""));
        final int cRefs = input.readUnsignedShort(decryptString(""), decryptString(""));
        input.readUnsignedInt(decryptString(""), decryptString(""));
        final Uuid[] refIids = new Uuid[cRefs];
        int i = 0;

        while (i < cRefs)
        {
            refIids[i] = input.readUuid(decryptString(""), decryptString("") + i + "");
            i++;
        }
        
        input.end();
        output.begin(decryptString(""));
        output.begin(decryptString(""));
        
        // Only the first ipid in the request selects the proxy; every requested interface id is
        // then resolved against that one proxy.
        final ExportedObjectProxy disp = findByIpid(ipid);
        
        if (disp != null)
        {
            Log.log(2, decryptString("") + disp);
            // A fresh call id from the writer is sent as the identity value ahead of the
            // per-interface entries.
            final long pIdentity = output.nextCallId();
            
            output.writeLong(pIdentity, decryptString(""), decryptString(""));
            output.writeLong(cRefs, decryptString(""), decryptString(""));
            
            boolean allRefsFailed = true;
            boolean allRefsOk = true;
            
            for(int refIidIndex = 0; refIidIndex < cRefs; refIidIndex++)
            {
                final StdObjRef ref = disp.createInterfaceRef(refIids[refIidIndex]);
                
                // A failed interface still gets a full fixed-size entry (error code, padding,
                // zeroed fields and a null uuid), so the reply keeps one entry per requested id in
                // request order.
                if (ref == null)
                {
                    allRefsOk = false;
                    final Object[] msgArgs = {ipid, disp, refIids[refIidIndex]};
                    
                    Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_IID_NOT_SUPPORTED, msgArgs));
                    output.writeLong(AutomationException.noInterfaceCode, decryptString(""), decryptString(""));
                    output.writePadding(0x08);
                    output.writeLong(0L, decryptString(""), decryptString(""));
                    output.writeLong(0L, decryptString(""), decryptString(""));
                    output.writeHyper(0L, decryptString(""), decryptString(""));
                    output.writeHyper(0L, decryptString(""), decryptString(""));
                    output.writeUuid(ErrorUuids.NULL_UUID, decryptString(""));
                    continue;
                }

                Log.log(3, decryptString("") + ref.getIpid());
                output.writeLong(0L, decryptString(""), decryptString(""));
                output.writeLong(output.nextCallId(), decryptString(""), decryptString(""));
                ref.writeTo(output);
                allRefsFailed = false;
            }
            
            // S_OK if every interface was found, E_NOINTERFACE if none was, S_FALSE otherwise
            long result = 1L;
            if (allRefsOk)
            {
                result = 0L;
            }
            else if (allRefsFailed)
            {
                result = AutomationException.noInterfaceCode;
            }
            
            output.writeLong(result, decryptString(""), decryptString(""));
            output.end();
            output.end();
        }
        else
        {
            // When the ipid is unknown, no per-interface entries are written; the reply holds only
            // a zero and a fixed error code.
            Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID, decryptString(""), ipid));
            output.writeLong(0L, decryptString(""), decryptString(""));
            output.writeLong(2147549460L, decryptString(""), decryptString(""));
            output.end();
            output.end();
        }
    }
    
    void handleRemAddRef(NdrReader input, NdrWriter output)
        throws IOException
    {
    // receive REM request
        input.begin(decryptString(""));
        // The array has one slot per record, so the reply carries exactly cInterfaceRefs results
        // in request order, even when some ipids are unknown.
        final int cInterfaceRefs = input.readUnsignedShort(decryptString(""), decryptString(""));
        input.readUnsignedInt(decryptString(""), decryptString(""));
        final long[] hresult = new long[cInterfaceRefs];
        Log.log(2, decryptString("") + cInterfaceRefs + decryptString(""));
        
        for(int c = 0; c < cInterfaceRefs; c++)
        { 
        // demarshal record
            input.begin(decryptString("") + c + "");
            final Uuid ipid = input.readUuid(decryptString(""), decryptString(""));
            final long cPublicRefs = input.readUnsignedInt(decryptString(""), decryptString(""));
            input.readUnsignedInt(decryptString(""), decryptString(""));
            
            // find the local dispatcher object associated to this IPID
            ExportedObjectProxy disp = findByIpid(ipid);
            
            if (disp != null)
            {    
                Log.log(3, decryptString("") + cPublicRefs + decryptString("") + localUuid + decryptString("") + disp + "");
                // add the public references to this interface
                hresult[c] = 0;
                // The count is read as an unsigned 32-bit value but narrowed to int here, so a
                // value above Integer.MAX_VALUE becomes negative.
                disp.addReferences((int)cPublicRefs);
            }
            else
            {
                Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decryptString(""), ipid));
                // An unknown ipid does not stop the loop; it only marks that record's slot with 1
                // while the rest are still processed.
                hresult[c] = 1;
            }
            input.end();
        }
        
    // write out response
        input.end();
        output.begin(decryptString(""));
        output.writeLong(hresult.length, decryptString(""), decryptString(""));
        
        // The reply writes the number of results first, then each result, then a trailing zero.
        for (int c = 0; c < hresult.length; output.writeLong(hresult[c], decryptString(""), decryptString("") + c + ""), c++) { ; }
        
        output.writeLong(0L, decryptString(""), decryptString(""));
        output.end();
    }
    
    void handleRemRelease(NdrReader input, NdrWriter output)
        throws IOException
    {
        // receive REM request
        input.begin(decryptString(""));
        final int cInterfaceRefs = input.readUnsignedShort(decryptString(""), decryptString(""));
        input.readUnsignedInt(decryptString(""), decryptString(""));
        
        // For example, a request with two records where only the second ipid is known yields
        // results 1 then 0.
        final long[] hresult = new long[cInterfaceRefs];
        Log.log(2, decryptString("") + cInterfaceRefs + decryptString(""));
        
        for(int c = 0; c < cInterfaceRefs; c++)
        {
        //  demarshal record
            input.begin(decryptString("") + c + "");
            
            final Uuid ipid = input.readUuid(decryptString(""), decryptString(""));
            final long cPublicRefs = input.readUnsignedInt(decryptString(""), decryptString(""));
            input.readUnsignedInt(decryptString(""), decryptString(""));
            
            // find the local dispatcher object associated to this IPID
            final ExportedObjectProxy disp = ObjectExporter.findByIpid(ipid);
            
            if (disp != null)
            {
                // release the public references to this interface
                Log.log(3, decryptString("") + cPublicRefs + decryptString("") + ipid + decryptString("") + disp + "");
                hresult[c] = 0;

                // The release holds the objectTable lock, the same lock createObjRef uses while
                // looking up or creating a proxy, so a release cannot interleave with that lookup.
                synchronized(objectTable)
                {
                disp.releaseReferences((int)cPublicRefs);
                }

            }
            else
            {
                Log.log(1, Messages.translate(Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decryptString(""), ipid));
                hresult[c] = 1;
            }

        input.end();
        }
        
        // write out response
        input.end();
        output.begin(decryptString(""));
        // Unlike handleRemAddRef, this reply writes the results without a leading count, followed
        // by a trailing zero.
        for (int c = 0; c < hresult.length; output.writeLong(hresult[c], decryptString(""), decryptString("") + c + ""), c++) { ; }
        
        output.writeLong(0L, decryptString(""), decryptString(""));
        output.end();
    }
    
    //
    //  Dispatchers keyed by exported Java object.
    //
    static JHashtable objectTable = new JHashtable();

    

    /**
     * objectTable is keyed by the exported Java object, so removal matches by that key's equality
     * rules and not by proxy.
     */
    static void unregisterObject(Object el)
    {
        objectTable.remove(el);
    }


    /**
     * In native mode the answer comes from NativeObjectProxy and objectTable is not consulted at
     * all.
     */
    static ObjectProxy findProxy(Object el)
    {
        ObjectProxy o;
        if(Dispatch.isNativeMode())
            o = NativeObjectProxy.proxyFor(el);
        else
            o = (ObjectProxy) objectTable.get(el);
        return o;
    }
    
    static void registerObject(Object el, ExportedObjectProxy disp)
    {
        objectTable.put(el, disp);
    }
    
    /**
     * Objects that already carry a reference (a RemoteObjRef, a Dispatch or a StdObjRef) are
     * returned through forInterface without touching objectTable; only plain Java objects get an
     * exported proxy.
     */
    static StdObjRef createObjRef(Object el, Uuid riid, AuthInfo ai)
        throws IOException
    {
    StdObjRef sor;

        sor = null;
        if (el instanceof RemoteObjRef)
        {
            sor = ((RemoteObjRef)el).getJintegraDispatch().getObjRef();
        }
        else if (el instanceof Dispatch)
        {
            sor = ((Dispatch)el).getObjRef();
        }
        else if( el instanceof StdObjRef )
        {
            sor = (StdObjRef)el;
        }
        if (sor != null)
            return sor.forInterface(riid, ai);

        if(Dispatch.isNativeMode())
        {
            // A null riid defaults to IDispatch in native mode, and a thunk value of 0 means no
            // native reference could be made, so null is returned.
            if (riid == null)
                riid = ErrorUuids.IID_IDISPATCH;
            long nativeRef = NativeObjectProxy.thunkFor(el, riid.toString());
            return nativeRef == 0 ? null : new NativeObjRef(riid.toString(), 0, nativeRef);
        }
        ExportedObjectProxy disp = null;

        try
        {

            // Lookup and creation share one lock so that two threads exporting the same object end
            // up with a single proxy.
            synchronized(objectTable)
            {
                Log.log(3, decryptString("") + el);
                disp = (ExportedObjectProxy) objectTable.get(el);
                if (disp == null)
                {
                    disp = createStub(el);
                    if( Dispatch.debugMode )
                    {
                    // A newly created proxy gets the extra reference only in debug mode, while an
                    // existing proxy always does; either way the finally block drops one reference
                    // once the object reference is built. For example, an existing proxy at count
                    // 2 goes to 3 during the build and back to 2 afterwards.
                    disp.addReferences( 1 );
                    Log.log(3, decryptString(""));
                    }

                }
                else
                {
                disp.addReferences( 1 );
                Log.log(3, decryptString(""));
                }
            }

            // A null riid yields a reference to the whole object; otherwise only the requested
            // interface is referenced.
            if (riid == null)
            {
                return disp.createObjRef();
            }
            return disp.createInterfaceRef(riid);
        }
        finally
        {
            // drop the reference held while the object reference was built
            if (disp != null)
            {
                disp.releaseReferences(1);
            }
        }
    }
    
    private static ExportedObjectProxy createStub(Object el) throws FaultReader
    {
    ExportedObjectProxy disp;

        // The checker, if installed, can refuse an object; the thrown fault carries a fixed code
        // and nothing is added to objectTable.
        if (ObjectExporter.exportChecker != null && ObjectExporter.exportChecker.exportAllowed(el) == false)
        {
            Log.log(3, decryptString("") + el + decryptString(""));
            throw new FaultReader(2147549467L);
        }
        else
        {
    
        final Object invokingThread = ObjectExporter.executor.getCurrentThreadContext();
        // The proxy is tied to the executor's current thread context, or to the current causality
        // uuid when there is none.
        final Object context = (invokingThread == null) ? CausalityTracker.getCurrentUuid() : invokingThread;
        disp = new ExportedObjectProxy(el, context);
        // Callers reach this with the objectTable lock held, so the put cannot race with another
        // createObjRef for the same object.
        objectTable.put(el, disp);
        return disp;
        }
    }
    
    static void updateTimestamps()
    {

        // One timestamp is taken before the loop so every proxy in the pass is measured against
        // the same time.
        long time = System.currentTimeMillis();
    Log.log(3, decryptString(""));

            for (final Enumeration dispatchers = objectTable.elements(); dispatchers.hasMoreElements(); ) {
                ExportedObjectProxy disp = (ExportedObjectProxy)dispatchers.nextElement();
                // the exported JVM object itself is left alone
                if (disp.getObject() instanceof Jvm) continue;
                // Only the call's effect on the proxy matters here; the returned value is not
                // kept.
                disp.getRemainingLifetime(time);
            }
    Log.log(3, decryptString(""));

    }

    static void releaseExpiredProxies()
    {
        // A countZeroTime of -1 or 0 marks a proxy that should not be released in this pass; any
        // other value is a deadline compared against currentTime.
        long currentTime = System.currentTimeMillis();
        Log.log(3, decryptString(""));
            for (Enumeration p = objectTable.elements(); p.hasMoreElements(); ) {
                ObjectProxy proxy = (ObjectProxy)p.nextElement();
                synchronized (proxy) {
                    // For example, a proxy with countZeroTime 1000 checked at time 1500 is
                    // released and marked -1, so the next pass skips it and release is not called
                    // twice.
                    if (proxy.countZeroTime != -1L && proxy.countZeroTime != 0L && proxy.countZeroTime < currentTime) {
                        String info = decryptString("") + proxy + "";
                        Log.log(3, info);
                        // The marker is set before release, and both happen under the proxy's own
                        // lock, so a concurrent pass cannot see the old deadline and release it
                        // again.
                        proxy.countZeroTime = -1L;
                        proxy.release();
                    }
                    continue;
                }
            }
        Log.log(3, decryptString(""));
    }
}
