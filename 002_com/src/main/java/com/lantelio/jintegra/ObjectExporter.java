/*
 * Keeps the registries of objects this process exports and answers remote QueryInterface and
 * reference-count requests against them. Two static Hashtables index entries by 64-bit OXID and by
 * IPID Uuid, and the static JHashtable exportedObjects maps each local object to its entry.
 * marshal looks up or creates that entry (createEntry consults the optional export checker) and
 * turns it into a StdObjRef, while the handle methods decode NDR request packets, find entries by
 * IPID and write NDR replies. All tables, the checker, the instance Uuid and the owner are static,
 * so every ObjectExporter instance shares them, and the two timer methods walk exportedObjects to
 * refresh or expire entries.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executor;

import java.io.PrintStream;

/**
 * @exclude
 */
class ObjectExporter 
{
    /**
     * Keyed by a boxed Long built in registerById, so findById callers must pass a Long of the
     * same value; as a Hashtable it rejects null keys and values with a NullPointerException.
     */
    private static java.util.Hashtable idEntries = new java.util.Hashtable();
    private static java.util.Hashtable uuidEntries = new java.util.Hashtable();
    /**
     * Created once when the class loads and shared by every instance; handleRelease writes it into
     * its trace lines.
     */
    private static Uuid instanceUuid = new Uuid();
    private static long startTime;
    private int count = 0;
    private static volatile int state;
    private static Executor executor;
    private static ObjectExportChecker exportChecker = null;
    /**
     * Static but assigned by the constructor, so each new ObjectExporter replaces the owner seen
     * by getOwner for all callers.
     */
    private static ExporterHost owner;

    /**
     * Records the load time returned by getStartTime and fetches the executor createEntry uses to
     * read the current thread's context.
     */
    static
    {
        startTime = System.currentTimeMillis();
        executor = Dispatch.getExecutor();
    }
    
    static String describeCounts()
    {
        return decode("") + idEntries.size() + decode("") + uuidEntries.size();
    }
    
    static void dumpCounts(PrintStream printStream)
    {
        printStream.println(decode("") + idEntries.size());
        printStream.println(decode("") + uuidEntries.size());
    }
    
    /**
     * Can be installed once: any later call throws SecurityException, though passing null leaves
     * the slot empty so a later call still succeeds. Synchronized so two racing callers cannot
     * both pass the null test.
     */
    static synchronized void setExportChecker(ObjectExportChecker _checker) throws SecurityException
    {
        if (exportChecker != null)
        {
            throw new SecurityException(ErrorMessages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
        }
        exportChecker = _checker;
    }

    static void logTables()
    {
        Log.log(3, decode("") + idEntries);
        Log.log(3, decode("") + uuidEntries);
    }

    /**
     * Null in gives null out; otherwise the reference's local object is returned.
     */
    static Object fromRef(StdObjRef objRef)
    {
        return objRef == null ? null : objRef.getLocalObject();
    }

    static long getStartTime()
    {
        return startTime;
    }
    
    static void registerByUuid(Uuid ipid, ObjectEntry obj)
    {
        uuidEntries.put(ipid,obj);
    }
    
    static void registerById(long remOXID, ObjectEntry obj)
    {
        idEntries.put(new Long(remOXID), obj);
    }
    
    static void unregisterByUuid(Uuid ipid)
    {
        uuidEntries.remove(ipid);
    }

    static void unregisterById(long remOXID)
    {
        idEntries.remove(new Long(remOXID));
    }

    static Uuid getInstanceUuid()
    {
        return instanceUuid;
    }

    static ObjectEntry findByUuid(Uuid ipid)
    {
        return (ObjectEntry)uuidEntries.get(ipid);
    }

    static ObjectEntry findById(Long remOXID)
    {   
        return (ObjectEntry)idEntries.get(remOXID);
    }

    static ExporterHost getOwner()
    {
        return owner;
    }

    ObjectExporter(ExporterHost _owner)
    {
        owner = _owner;
        Log.log(2, decode("") + owner + decode("") + startTime);
    }

    /**
     * Does no decoding here: it builds a response writer with padding ignored and bundles this
     * exporter, the connection, the raw request and every header field into a RequestTask, then
     * passes that task to RequestTask.submit.
     */
    void startRequest(ServerConnection conn, ByteUtil requestDataStream, int packetType,
                      long callId, int opnum, Uuid iid, Uuid oxid, int flags,
                      CallerCredentials credentials, PrintStream tracer)
    {
        NdrWriter responseData = new NdrWriter(true, tracer);
        responseData.setIgnorePadding(true);
        RequestTask task = new RequestTask(this, conn, requestDataStream, responseData, 
                                           packetType, callId, opnum, iid, oxid, flags, credentials);
        RequestTask.submit(task);
    }

    /**
     * Handles a QueryInterface request for an exported object.
     */
    void handleQueryInterface(ByteUtil requestData, NdrWriter respData)
            throws java.io.IOException
    {
        // Decode the request packet:
        requestData.beginRead(decode(""));
        // Reads, in order, the target IPID, a skipped 32-bit value, a 16-bit IID count, another
        // skipped 32-bit value, then that many IIDs; the count sizes the array, so a count of zero
        // gives an empty array.
        Uuid ourIpid = requestData.readUuid(decode(""), decode(""));
        requestData.readLong(decode(""), decode(""));
        int cIids = (int)requestData.readShort(decode(""), decode(""));
        requestData.readLong(decode(""), decode(""));
        Uuid iids [] = new Uuid[cIids];
        for (int i=0; i < cIids; i++)
        {
            iids[i] = requestData.readUuid(decode(""), decode("") + i + "");
        }

        requestData.endRead();

        // Two nested writes are opened, and each branch below closes both with two endWrite calls,
        // keeping begin and end balanced whatever the lookup finds.
        respData.beginWrite(decode(""));
        respData.beginWrite(decode(""));
        ObjectEntry ourObj = findByUuid(ourIpid);
        if (ourObj != null)
        {
            Log.log(2, decode("") + ourObj);
            respData.writeLong(respData.nextCallId(), decode(""), decode(""));
            respData.writeLong(cIids, decode(""), decode(""));

            boolean allFailed = true;
            boolean allSucceeded = true;

            // Each IID gets one result slot: a failure code plus an all-zero STDOBJREF when the
            // entry has no reference for it, or a zero code, a call id and the real reference when
            // it does.
            for (int i=0; i < cIids; i++)
            {
                StdObjRef stdObjRef = ourObj.objRefFor(iids[i]);
                if (stdObjRef == null)
                {
                    String errorMessage = ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_IID_NOT_SUPPORTED, 
                                                                  new Object [] { ourIpid, ourObj, iids[i] });
                    Log.log(1, errorMessage);
                    respData.writeLong(0x80004002L, decode(""), decode(""));
                    // Output a null STDOBJREF
                    respData.writePadding(8);
                    respData.writeLong(0, decode(""), decode(""));
                    respData.writeLong(0, decode(""), decode(""));
                    respData.writeLong64(0, decode(""), decode(""));
                    respData.writeLong64(0, decode(""), decode(""));
                    respData.writeUuid(InterfaceRegistry.NULL_UUID, decode(""));
                    allSucceeded = false;
                }
                else
                {
                    Log.log(3, decode("") + stdObjRef.describe());
                    respData.writeLong(0, decode(""), decode(""));
                    respData.writeLong(respData.nextCallId(), decode(""), decode(""));
                    stdObjRef.writeTo(respData);
                    allFailed = false;
                }
            }
            // Overall result: 0 when every IID resolved, the no-interface code when none did, and
            // 1 for a mix; for example three IIDs with one unknown give 1, and a count of zero
            // leaves allSucceeded true and gives 0.
            long hResult = 1L;
            if (allSucceeded)
            {
                hResult = 0L;
            }
            else
            {
                if (allFailed)
                    hResult = 0x80004002L; //"There is no such interface supported."
            }
            respData.writeLong(hResult, decode(""), 
            		decode(""));
            respData.endWrite();
            respData.endWrite();
        }
        else
        {
            // For an unknown IPID no per-IID results are written, only a zero and an error code
            // before both writes close.
            Log.log(1, 
                    ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID, 
                                            decode(""), ourIpid));
            respData.writeLong(0, decode(""), decode(""));
            respData.writeLong(0x80010114L, decode(""), decode(""));

            respData.endWrite();
            respData.endWrite();
        }
    }
    
    /**
     * Handles an AddRef request for exported objects: their references are added.
     */
    void handleRelease(ByteUtil requestData, NdrWriter respData)
            throws java.io.IOException
    {

        requestData.beginRead(decode(""));
        int cRequests = (int)requestData.readShort(decode(""), decode(""));
        requestData.readLong(decode(""), decode(""));
        long [] results = new long[cRequests];

        Log.log(2, decode("") + cRequests + decode(""));

        for (int i=0; i < cRequests; i++)
        {
            // Every request record is read inside its own nested beginRead/endRead pair, closed at
            // the end of each pass, before the outer read is closed.
            requestData.beginRead(decode("") + i + "");
            Uuid ourIpid = requestData.readUuid(decode(""), decode(""));
            long cPublicRefs = requestData.readLong(decode(""), decode(""));
            requestData.readLong(decode(""), decode(""));

            ObjectEntry ourObj = findByUuid(ourIpid);
            if (ourObj != null)
            {
                Log.log(3, decode("") + 
                        cPublicRefs + decode("") + instanceUuid + decode("") + ourObj + "");
                results[i] = 0;
                // The long read from the wire is cut to an int before use, so only its low 32 bits
                // reach adjustRefs.
                ourObj.adjustRefs((int)cPublicRefs);
            }
            else
            {
                Log.log(1, 
                        ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, 
                                                decode(""), ourIpid));
                results[i] = 1;
            }
            requestData.endRead();
        }
        requestData.endRead();
        respData.beginWrite(decode(""));
        respData.writeLong(results.length, decode(""), decode(""));

        for (int i=0; i < results.length; i++)
        {                          
            respData.writeLong(results[i], decode(""),
            		decode("") + i + "");
        }
        respData.writeLong(0, decode(""),
        		decode(""));
        respData.endWrite();
    }

    /**
     * Handles a synchronous Release request for exported objects.
     */
    void handleReleaseSync(ByteUtil requestData, NdrWriter respData)
            throws java.io.IOException
    {
        requestData.beginRead(decode(""));
        int cRequests = (int)requestData.readShort(decode(""), decode(""));
        requestData.readLong(decode(""), decode(""));
        long [] results = new long[cRequests];

        Log.log(2, decode("") + cRequests + decode(""));

        for (int i=0; i < cRequests; i++)
        {
            requestData.beginRead(decode("") + i + "");

            Uuid ourIpid = requestData.readUuid(decode(""), decode(""));
            long cPublicRefs = requestData.readLong(decode(""), decode(""));
            requestData.readLong(decode(""), decode(""));

            ObjectEntry ourObj = findByUuid(ourIpid);
            if (ourObj != null)
            {
                Log.log(3, decode("") + 
                        cPublicRefs + decode("") + ourIpid + decode("") + ourObj + "");
                results[i] = 0;
                // The release runs under the exportedObjects lock, the same lock marshal holds
                // while it finds or creates entries and adds references.
                synchronized(exportedObjects)
                {
                    // The double cast keeps only the low 32 bits: a wire value of 0x100000005
                    // releases 5 references.
                    ourObj.releaseRefs((long)(int)cPublicRefs);
                }
            }
            else
            {
                Log.log(1,
                        ErrorMessages.translate(ErrorMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, 
                                                decode(""), ourIpid));
                results[i] = 1;
            }
            requestData.endRead();
        }
        requestData.endRead();
        respData.beginWrite(decode(""));

        for (int i=0; i < results.length; i++)
        {
            respData.writeLong(results[i], decode(""),
            		decode("") + i + "");
        }
        respData.writeLong(0, decode(""),
        		decode(""));
        respData.endWrite();
    }

    
    /**
     * Local objects that have been exported, mapped to their entries.
     */
    static JHashtable exportedObjects = new JHashtable();

    /**
     * Removes only the mapping in exportedObjects; the OXID and IPID tables are left as they are.
     */
    static void unexport(Object orphan)
    {
        exportedObjects.remove(orphan);
    }
    
    /**
     * Returns the proxy for the given exported object, or the native proxy in native mode.
     */
    static ObjectProxy proxyFor(Object dispatch)
    {
        if (Dispatch.isNativeMode())
        {
            return NativeObjectProxy.proxyFor(dispatch); 
        }
        else
        {
            // Returns null when the object has never been exported.
            return(ObjectProxy)exportedObjects.get(dispatch);
        }
    }
    
    /**
     * Registers the entry for a local object in the table of exported objects.
     */
    static void export(Object localDispatch, ObjectEntry entry) 
    {
        exportedObjects.put(localDispatch, entry);
    }
    
    /**
     * Existing references are reused first: a RemoteObjRef, a Dispatch or a StdObjRef is narrowed
     * with forInterface. Failing those, native mode asks for a native thunk (IDispatch when iid is
     * null) and returns null when the thunk is 0. Otherwise the object is exported through an
     * entry found or created in exportedObjects.
     */
    static StdObjRef marshal(Object localDispatch, Uuid iid, AuthInfo authCtx)
        throws java.io.IOException
    {
        StdObjRef stdObjRef = null;
        if (localDispatch instanceof RemoteObjRef)
        {
            stdObjRef = ((RemoteObjRef)localDispatch).getJintegraDispatch().getObjRef();
        }
        else if (localDispatch instanceof Dispatch)
        {
            stdObjRef = ((Dispatch)localDispatch).getObjRef();
        }
        else if (localDispatch instanceof StdObjRef)
        {
            stdObjRef = (StdObjRef)localDispatch;
        }
        if (stdObjRef != null)
        {
            return stdObjRef.forInterface(iid, authCtx);
        }
        else if (Dispatch.isNativeMode())
        {
            if (iid == null) iid = InterfaceRegistry.IID_IDISPATCH;
            long thunk = NativeObjectProxy.thunkFor(localDispatch, iid.toString()); 
            return (thunk == 0L) ? null : new NativeObjRef(iid.toString(), 0, thunk);
        }
        else
        {
            ObjectEntry existingEntry = null;
            try
            {
                // Lookup and creation happen under one lock so two threads marshalling the same
                // object share a single entry.
                synchronized (exportedObjects)
                {
                    // See if we already have an entry created for this local target
                    Log.log(3, decode("") + localDispatch);
                    existingEntry = (ObjectEntry)exportedObjects.get(localDispatch);
                    if (existingEntry == null)
                    {
                        existingEntry = createEntry(localDispatch);
                        // A newly created entry gains a reference here only when
                        // Dispatch.controlFlag is nonzero; an existing entry always gains one.
                        if (Dispatch.controlFlag != 0)
                        {
                            existingEntry.adjustRefs(1);
                            Log.log(3, decode(""));
                        }
                    }
                    else
                    {      	
                        existingEntry.adjustRefs(1);          
                        Log.log(3, decode(""));
                    }
                }

                // A null iid yields the entry's default reference; otherwise objRefFor decides and
                // may return null for an unsupported interface.
                StdObjRef stdObjRef2 = null;
                if (iid == null)
                    stdObjRef2 = existingEntry.defaultObjRef();
                else
                {
                    StdObjRef stdObjRef3 = existingEntry.objRefFor(iid);
                    return stdObjRef3;
                } 

                return stdObjRef2;
            }
            finally 
            {
                // Runs on every exit, including the early return for a given iid, releasing one
                // reference on any entry found or created; a failure from createEntry leaves
                // existingEntry null, so nothing is released.
                if (existingEntry != null)
                {
                    existingEntry.releaseRefs(1L);
                }
            }
        }
    }

    /**
     * Throws ExportException carrying a fixed error code when an installed checker refuses the
     * object. The entry is bound to the executor's current thread context, or to the default
     * context when there is none, and is stored in exportedObjects; marshal calls this while
     * holding that table's lock.
     */
    private static ObjectEntry createEntry(Object targetDispatch) throws ExportException
    {
        if (exportChecker != null)
        {
            if (!exportChecker.exportAllowed(targetDispatch))
            {
                Log.log(3, decode("") + targetDispatch +
                        decode(""));
                throw new ExportException(0x8001011BL); 
            }
        }

        Object contextHolder = executor.getCurrentThreadContext();
        if (contextHolder == null)
        {
            contextHolder = ContextProvider.defaultContext();
        }
        
        ObjectEntry ourObj = new ObjectEntry(targetDispatch, contextHolder);
        exportedObjects.put(targetDispatch, ourObj);
        return ourObj;
    }

    /**
     * Updates the timestamp of every exported entry whose target is not a Jvm.
     */ 
    static void updateTimestamps()
    {
        // One timestamp taken before the loop is applied to every updated entry, so all of them
        // share the same time.
        long now = System.currentTimeMillis();
        Log.log(3, decode(""));
        for (java.util.Enumeration e = exportedObjects.elements();e.hasMoreElements();)
        {
            ObjectEntry entry = (ObjectEntry)e.nextElement();
            Object target = entry.getTarget();
            // Entries whose target is a Jvm keep their old timestamp.
            if (!(target instanceof Jvm))
            {
                entry.updateTimestamp(now);
            }
        }
        Log.log(3, decode(""));
    }

    /**
     * Releases the exported proxies whose zero-count time has passed.
     */
    static void expireProxies()
    {
        long now = System.currentTimeMillis();
        Log.log(3, decode(""));
        for (java.util.Enumeration e = exportedObjects.elements();e.hasMoreElements();)
        {
            ObjectProxy proxyCandidate = (ObjectProxy)e.nextElement();
            // Each candidate is locked on its own so the check and the reset of countZeroTime
            // happen as one step.
            synchronized(proxyCandidate)
            {
                // Both -1 and 0 mean no expiry is pending; only a positive time earlier than now
                // triggers a release.
                if (proxyCandidate.countZeroTime != -1L &&
                        proxyCandidate.countZeroTime != 0L &&
                            proxyCandidate.countZeroTime < now)
                {
                    Log.log(3, 
                            decode("") + proxyCandidate);
                    // Set to -1 before release so a later pass does not release the same proxy
                    // again.
                    proxyCandidate.countZeroTime = -1L;
                    proxyCandidate.release();
                }
            }
        }
        Log.log(3, decode(""));
    }

    // Reverses the XOR masking applied to the string constants of this class
    private static String decode(String s)
    {
        // Each character is XORed with one of five values that repeat by index modulo 5, so
        // positions 0, 5, 10 use the first value; applying the method twice returns the input
        // unchanged, and an empty input returns an empty string.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 77;
                    break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new String(cs);
    }
}
