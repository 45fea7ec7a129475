/*
 * Tracks and manages remote references held through one object exporter, and sends reference-count
 * and method calls to it. addRef/releaseRef keep two local count tables under the object's
 * monitor: one keyed by object Uuid and one keyed by a long id. sendAddRef, sendRelease,
 * addBatchedRef plus flushBatch, and releaseAll send RemAddRef or RemRelease calls over the
 * IRemUnknown interface. Each remote call first goes through ensureBound, which asks the transport
 * to ping when no endpoint is known yet. After releaseAll marks the exporter released,
 * queryInterface and invokeRemote throw.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Exports COM Objects for remote use - processes reference counting and invokes methods
 */
final class RemoteObjectExporter{

    /**
     * Object id passed as the target of every IRemUnknown call; stays null after the two-argument
     * constructor until reset sets it.
     */
    private Uuid objectId;
    private RemoteEndpoint endpoint;
    private long exporterId;
    private Transport transport;
    /**
     * Credentials given to transport.pingEntry when ensureBound has to bind; the per-call authInfo
     * parameters are not used for that.
     */
    AuthInfo authInfo;
    private boolean released = false;

    /**
     * Read once at class load; when set, releaseRef asks the transport to remove this exporter's
     * entry as soon as both count tables are empty.
     */
    private static boolean dropUnusedRefs = Settings.hasFlag10();

    /**
     * Counts per object Uuid and per id; both are guarded by this object's monitor, and an entry
     * is removed only when its count reaches exactly zero.
     */
    private Hashtable refsByUuid = new Hashtable();
    private Hashtable refsById = new Hashtable();
    /**
     * Counts queued by addBatchedRef that flushBatch has not sent yet.
     */
    private Hashtable pendingBatch = new Hashtable();
    // guards pendingBatch itself, which a flush swaps for a new map
    private final Object batchLock = new Object();

    /**
     * Static and read once, so changing the Dispatch setting later has no effect on sendRelease.
     */
    static boolean asyncRelease = Dispatch.isAsyncReleaseEnabled();

    /**
     * Return the exporterId
     */
    long getExporterId(){
        return exporterId;
    }

    /**
     * Get the transport flags
     */
    int getTransportFlags(){
        // This value and getTransportVersion's are always passed as a pair to each Rpc's
        // setVersion before it is invoked.
        return transport.getMajorVersion();
    }

    /**
     * Get the transport version
     */
    int getTransportVersion(){
        return transport.getMinorVersion();
    }

    /**
     * Record references held on the exporter
     */
    void addRef(Uuid objectRef, long id, int count){
        boolean entryFirstSeen = false;
        boolean idFirstSeen = false;
        Log.log(2, decode("")+count+decode("")+objectRef+decode("")+id);

        // Two separate accumulators, so that a later add on one table never changes the count
        // stored in the other.
        IntAccumulator refs1Count = new IntAccumulator(count);
        IntAccumulator refs2Count = new IntAccumulator(count);
        int cnt1, cnt2;

        IntAccumulator refs;
        Long idRef = new Long(id);
        synchronized(this){

            refs = (IntAccumulator)refsByUuid.get(objectRef);
            Log.log(3, decode("")+refs);
            if (refs == null)
                entryFirstSeen = true;

            if (entryFirstSeen){
                refsByUuid.put(objectRef, refs1Count);
                if (Dispatch.controlFlag != 0) {
                    refs.add(count);
                }
            }
            else
                refs.add(count);

            // On a first sighting the new accumulator already holds count. For example, addRef(u,
            // 7, 2) then addRef(u, 7, 3) leaves 5 under both u and 7.
            cnt1 = (entryFirstSeen) ? count : refs.value;

            IntAccumulator refs2 = (IntAccumulator)refsById.get(idRef);
            Log.log(3, decode("")+refs2);
            if (refs2 == null)
                idFirstSeen = true;

            if (idFirstSeen){
                refsById.put(idRef, refs2Count);
                if (Dispatch.controlFlag != 0) {
                    refs2.add(count);
                }
            }
            else
                refs2.add(count);

            cnt2 = (idFirstSeen) ? count : refs2.value;
        }

        String refString = decode("")+objectRef+decode("")+cnt1;
        refString += decode("")+id+decode("")+cnt2;
        Log.log(3, refString);
    }


    /**
     * Release references to the exporter
     */
    void releaseRef(Uuid objectRef, long id, int count){
        Log.log(3, decode("")+count+decode("")+objectRef+decode("")+id);
        int cnt1 = 0, cnt2 = 0;
        String refString = "";

        IntAccumulator refs, refs2;
        Long idRef = new Long(id);
        synchronized(this){

            // A missing entry is left missing, with its count reported as 0, and is logged as a
            // release of something non-existent after the lock is dropped.
            refs = (IntAccumulator)refsByUuid.get(objectRef);
            if (refs != null){
                refs.subtract(count);
                cnt1 = refs.value;
                // Only an exact zero removes the entry. Holding 3 and releasing 5 leaves -2
                // stored, which is then logged as released too many times.
                if (cnt1 == 0)
                    refsByUuid.remove(objectRef);
            }

            refs2 = (IntAccumulator)refsById.get(idRef);
            if (refs2 != null){
                refs2.subtract(count);
                cnt2 = refs2.value;
                if (cnt2 == 0)
                    refsById.remove(idRef);
            }

            if (dropUnusedRefs &&
                            (refsByUuid.size() == 0 && refsById.size() == 0)){
                // Runs while still holding the lock, so no addRef can slip in between the
                // emptiness check and the removal.
                transport.removeEntry(exporterId);
            }
        }

        if (refs == null){
            String s = ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT, decode(""), objectRef);
            Log.logError(s);
        }
        if (refs != null || Dispatch.controlFlag != 0)
            refString = decode("")+objectRef+decode("")+cnt1;
        if (cnt1 < 0){
            String s = ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decode(""), objectRef);
            Log.logError(s);
        }

        if (refs2 == null){
            String s = ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT, decode(""), Long.toString(id));
            Log.logError(s);
        }
        if (refs2 != null || Dispatch.controlFlag != 0)
            refString += decode("")+idRef+decode("")+cnt2;
        if (cnt2 < 0){
            String s = ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decode(""), Long.toString(id));
            Log.logError(s);
        }
        Log.log(3, refString);
    }


    /**
     * Release all references to this exporter
     */
    synchronized void releaseAll(){
        // Stops Releaser and flushes queued batch counts first, so that those counts go out before
        // the final release of every remaining Uuid.
        Releaser.setDisabled(true);
        flushBatch();
        if (refsByUuid.size() == 0) return;
        Log.log(3, decode("")+refsByUuid.size()+decode(""));
        Rpc thisRpc = new RemRelease(refsByUuid);
        thisRpc.setVersion(getTransportFlags(), getTransportVersion());
        try {
            ensureBound();
            thisRpc.invoke(ConnectionHandler.create(endpoint, Constants.IID_IREM_UNKNOWN, null), objectId, exporterId, Constants.IID_IREM_UNKNOWN);
        } catch (IOException ex){
            String s = ErrorMessages.translate(ErrorMessages.ERROR_RELEASING_ALL_OBJ_REFS, ex);
            Log.logError(s);
        }
        // Set even if the remote call failed, so from here on checkNotReleased makes
        // queryInterface and invokeRemote throw. The count tables are not cleared.
        released = true;
    }


    /**
     * Add the ids not yet in knownKeys
     */
    void addUniqueKeys(Vector knownKeys){
        // Iterates a clone so that concurrent addRef or releaseRef calls cannot disturb the
        // enumeration. When Dispatch.controlFlag is zero, each id not already in knownKeys is
        // appended once.
        Enumeration enumuuid = ((Hashtable)refsById.clone()).keys();
        boolean checkNext = Dispatch.controlFlag == 0;
        while (true){
            if (checkNext){
                if (!enumuuid.hasMoreElements())
                    return;
                checkNext = false;
                continue;
            }
            Object newVal = enumuuid.nextElement();
            while (!knownKeys.contains(newVal)){
                if (Dispatch.controlFlag == 0){
                    knownKeys.addElement(newVal);
                    break;
                }
            }
            checkNext = true;
        }
    }

    /**
     * Construct a new object exporter
     */
    RemoteObjectExporter(long exporterId, Uuid objectId, RemoteEndpoint endpoint, Transport transport){
        Log.log(2, decode("")+exporterId+decode("")+objectId+decode("")+endpoint);
        this.exporterId = exporterId;
        this.objectId = objectId;
        this.endpoint = endpoint;
        this.transport = transport;
    }


    /**
     * Construct a new object exporter, no endpoint initially
     */
    RemoteObjectExporter(long id, Transport transport){
        // Leaves objectId and endpoint null, so the first remote call goes through ensureBound's
        // ping.
        Log.log(2, decode("")+id+decode("")+transport);
        exporterId = id;
        this.transport = transport;
    }


    /**
     * Rebinds this exporter to a new object id and endpoint; the reference counts and exporterId
     * stay as they are.
     */
    void reset(Uuid objectId, RemoteEndpoint endpoint){
        Log.log(2, decode("")+exporterId+decode("")+objectId+decode("")+endpoint.getAddress());
        this.objectId = objectId;
        this.endpoint = endpoint;
    }

    /**
     * Double-checked: the outer test avoids locking once bound. The inner test lets a thread that
     * waited on the lock skip the ping if the endpoint was set meanwhile.
     */
    private void ensureBound() throws IOException{
        if (endpoint == null){
            Log.log(3, decode("")+this);
            synchronized(this){

                if (endpoint == null)
                    transport.pingEntry(this, authInfo);
            }
        }
    }


    /**
     * The local count is raised only after invoke returns without throwing, so a failed remote
     * AddRef leaves the tables unchanged.
     */
    void sendAddRef(Uuid forUuid, long id, int count,
                    AuthInfo authInfo) throws IOException{
        Log.log(3, decode("")+forUuid);
        Rpc thisRpc = new RemAddRef(forUuid, count);
        thisRpc.setVersion(getTransportFlags(), getTransportVersion());

        ensureBound();
        thisRpc.invoke(ConnectionHandler.create(endpoint, Constants.IID_IREM_UNKNOWN, authInfo), objectId, exporterId, Constants.IID_IREM_UNKNOWN);

        //add to the local reference count
        addRef(forUuid, id, count);
    }

    /**
     * Only queues the count per Uuid under batchLock; nothing is sent until flushBatch, and the id
     * argument is not recorded.
     */
    void addBatchedRef(Uuid forUuid, long id, int count){
        IntAccumulator refs = new IntAccumulator(count);
        synchronized(batchLock){

            IntAccumulator refs2 = (IntAccumulator)pendingBatch.get(forUuid);

            if (refs2 == null){
                pendingBatch.put(forUuid, refs);
                if (Dispatch.controlFlag != 0) {
                    refs2.add(count);
                }
            }
            else
                refs2.add(count);
        }
    }

    /**
     * Sends all pending batched releases to the exporter at once
     */
    void flushBatch(){
        Log.log(3, decode(""));
        Hashtable batch;
        Hashtable newBatch = new Hashtable();
        // Swaps in an empty map under the lock and sends the old one outside it, so addBatchedRef
        // calls can keep queuing while the RPC runs.
        synchronized(batchLock){
            batch = pendingBatch;
            pendingBatch = newBatch;
        }

        if (batch.size() == 0){
            Log.log(3, decode(""));
            return;
        }

        Log.log(2, ""+this+decode("")+batch.size()+decode(""));
        Rpc thisRpc = new RemRelease(batch);
        thisRpc.setVersion(getTransportFlags(), getTransportVersion());
        try {
            Log.log(3, this+decode(""));
            ensureBound();
            Log.log(3, this+decode(""));
            ConnectionHandler cea = ConnectionHandler.create(endpoint, Constants.IID_IREM_UNKNOWN, null);
            Log.log(3, this+decode(""));
            thisRpc.invoke(cea, objectId, exporterId, Constants.IID_IREM_UNKNOWN);
            Log.log(3, decode(""));
        } catch (IOException ex){
            // A batch that failed is logged but not put back, because pendingBatch already points
            // to the new map.
            String s = ErrorMessages.translate(ErrorMessages.ERROR_RELEASING_BATCHED_OBJ_REFS, batch, ex);
            Log.logError(s);
        }
    }


    void sendRelease(Uuid forUuid, long id, int count, boolean normalRelease,
                     AuthInfo authInfo) throws IOException{
        // Non-normal releases are handed to a Releaser on the thread pool when asyncRelease is on,
        // so the caller does not wait for the remote call.
        if (asyncRelease && !normalRelease){
            Releaser r = new Releaser(this, forUuid, id, count);
            Dispatch.getThreadPool().executeOnce(r, null, null);
        }
        else{
            //remove from the local reference count
            releaseRef(forUuid, id, count);

            Rpc thisRpc = new RemRelease(forUuid, count);
            thisRpc.setVersion(getTransportFlags(), getTransportVersion());

            try {
                ensureBound();
                thisRpc.invoke(ConnectionHandler.create(endpoint, Constants.IID_IREM_UNKNOWN, authInfo), objectId, exporterId, Constants.IID_IREM_UNKNOWN);
            } catch (IOException ex){}
        }
    }


    StdObjRef queryInterface(Uuid comObject, Uuid iid,
                             AuthInfo authInfo) throws IOException{
        checkNotReleased();
        Log.log(3, decode("")+iid+decode("")+comObject);
        if (iid == null){
            // a null interface id is rejected with a NullPointerException
            ((Object) null).toString();
        }

        QueryInterfaceCall thisRpc = new QueryInterfaceCall(comObject, iid);
        thisRpc.setVersion(getTransportFlags(), getTransportVersion());

        ensureBound();
        thisRpc.invoke(ConnectionHandler.create(endpoint, Constants.IID_IREM_UNKNOWN, authInfo), objectId, exporterId, Constants.IID_IREM_UNKNOWN);

        // A reply without an object reference is logged and turned into a null return instead of
        // an exception.
        if (thisRpc.getObjRef() == null){
            String s = ErrorMessages.translate(ErrorMessages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID, iid, comObject);
            Log.logError(s);
            return null;
        }
        StdObjRef objref = thisRpc.getObjRef();

        //set the info in the remoteobjref
        objref.setExporterInfo(transport.getAddress(), this, iid);
        return objref;
    }


    /**
     * Unlike the IRemUnknown calls, this targets refUid, not objectId, and builds the connection
     * for the caller's iid.
     */
    void invokeRemote(Uuid refUid, Rpc thisRpc, Uuid iid,
                      AuthInfo authInfo) throws IOException{
        checkNotReleased();
        ensureBound();
        ConnectionHandler cea = ConnectionHandler.create(endpoint, iid, authInfo);
        cea.setIid(iid);
        thisRpc.setVersion(getTransportFlags(), getTransportVersion());
        thisRpc.invoke(cea, refUid, exporterId, iid);
    }

    private void checkNotReleased(){
        if (released){
            String s = ErrorMessages.translate(ErrorMessages.CANNOT_USE_COM_OBJS, decode(""));
            Log.logError(s);
            throw new RuntimeException(s);
        }
    }

    /**
     * Get a print-friendly string for the object
     */
    public String toString(){
        // Shows exporterId in hexadecimal together with the current endpoint, which may be null
        // before binding.
        return ErrorMessages.translate(ErrorMessages.REM_OBJECT_EXPORTER_TO_STRING, Long.toHexString(exporterId), endpoint);

    }

    /**
     * Decode an embedded string by xor with a repeating five-value key
     */
    private static String decode(String s){
        // Each char is xor'd with a key chosen by its index modulo 5; because xor undoes itself,
        // decoding an already decoded string returns the original.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++){
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5){
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char)(ch ^ key);
        }
        return new String(chars);
    }

}
