/*
 * ObjectEntry keeps one exported Java object reachable by remote callers and serves the calls made
 * on it. Each entry owns an object id and a set of interface pointer ids (Uuid), each registered
 * with ObjectExporter, and it counts references so that everything is unregistered and the target
 * unexported when the count reaches zero. An incoming call arrives at dispatchCall with its ipid
 * and operation number. A fixed ipid selects one of the built-in handlers; any other ipid falls
 * through to invokeMethod, which uses the InterfaceDesc that queryInterface stored for it.
 * Requests are read through NdrReader sections and replies written through NdrWriter sections,
 * ending with a status word.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class ObjectEntry extends ObjectProxy {
    /**
     * Maps each ipid handed out by queryInterface or registerInterface to the InterfaceDesc that
     * invokeMethod uses to find and call the member.
     */
    private Hashtable interfaceDescs = new Hashtable();
    /**
     * Maps each connection-point ipid created in handleFindConnectionPoint to its RemoteRefTable,
     * so dispatchCall can route calls on that ipid to handleConnectionPointCall.
     */
    private Hashtable connectionSinks = new Hashtable();
    /**
     * Seeded with the clock at class load, so object ids from one run start at a different value
     * from those of an earlier run; it is advanced only under idLock.
     */
    private static long idCounter = System.currentTimeMillis();
    private static Object idLock = new Object();
    private long oid;
    private Uuid unknownIpid;
    private Uuid containerIpid;
    private Uuid errorInfoIpid;
    private Uuid connectionPointIpid;
    private Uuid extraIpid;
    private Uuid enumConnectionsIpid;
    /**
     * Outstanding remote references. It rises by one in the first constructor, by one more when
     * releaseDelay is non-zero, and by each reference's public count in createRef and
     * createRefFor. It falls in release.
     */
    long refCount = 0L;
    /**
     * Time of the last call to touch, or of construction; remainingLease measures the lease from
     * it.
     */
    private long lastUsed;
    int serial;
    static volatile int instanceCount = 0;
    Throwable lastError;

    /**
     * Adds count references. Any pending delayed-release time is reset to 0 because the object is
     * in use again, except when countZeroTime holds -1, which turns that timing off.
     */
    synchronized void addRefs(int count) {
        this.refCount += (long)count;
        if (countZeroTime != -1L) {
            countZeroTime = 0L;
        }

        Log.log(3, "" + this.refCount + "" + this);
    }

    /**
     * Subtracts count. At exactly zero the entry tears itself down through disposeAll. When
     * releaseDelay is set, the entry holds one extra reference of its own, so a count of 1 means
     * no remote holder is left. In that case countZeroTime is set to now plus the delay.
     */
    synchronized void release(long count) {
        this.refCount -= count;
        Log.log(3, "" + this.refCount + "" + this);
        if (this.refCount == 0L) {
            Log.log(3, this + "");
            this.disposeAll();
            if (Dispatch.flowFlag == 0) {
                return;
            }
        }

        if (countZeroTime != -1L && this.refCount == 1L && releaseDelay != 0L) {
            countZeroTime = System.currentTimeMillis() + releaseDelay;
        }

    }

    /**
     * Returns how many milliseconds of lease remain, given the current time. An entry with no
     * references reports 120000. If lastUsed is more than 360000 ms in the past, every reference
     * is dropped at once and 120000 is returned. For example, lastUsed 100000 ms ago gives 360000
     * - 100000 = 260000.
     */
    synchronized long remainingLease(long now) {
        if (this.refCount == 0L) {
            return 120000L;
        } else {
            Log.log(3, this + "" + (now - this.lastUsed) / 1000L + "");
            if (this.lastUsed < now - 360000L) {
                Log.log(2, this + "" + 6 + "");
                this.release(this.refCount);
                return 120000L;
            } else {
                return this.lastUsed + 360000L - now;
            }
        }
    }

    /**
     * Runs once, when refCount reaches zero. It removes every ipid this entry registered,
     * including those added per interface, then the object id. It then unexports the target,
     * notifies unreferenced listeners and drops the target and intermediaries. After this, a call
     * on any old ipid no longer finds this entry.
     */
    private void disposeAll() {
        if (this.unknownIpid != null) {
            ObjectExporter.unregisterByUuid(this.unknownIpid);
        }

        if (this.containerIpid != null) {
            ObjectExporter.unregisterByUuid(this.containerIpid);
        }

        if (this.errorInfoIpid != null) {
            ObjectExporter.unregisterByUuid(this.errorInfoIpid);
        }

        if (this.connectionPointIpid != null) {
            ObjectExporter.unregisterByUuid(this.connectionPointIpid);
        }

        if (this.extraIpid != null) {
            ObjectExporter.unregisterByUuid(this.extraIpid);
        }

        if (this.enumConnectionsIpid != null) {
            ObjectExporter.unregisterByUuid(this.enumConnectionsIpid);
            // An enumerator target hands out connection references under this ipid, so it is told
            // to release them as well.
            if (this.target instanceof ObjRefMarshaller) {
                ((ObjRefMarshaller)this.target).release(this.enumConnectionsIpid);
            }
        }

        if (this.interfaceDescs != null) {
            Enumeration ipids = this.interfaceDescs.keys();
            boolean skipCheck = Dispatch.flowFlag != 0;

            while (skipCheck || ipids.hasMoreElements()) {
                skipCheck = false;
                ObjectExporter.unregisterByUuid((Uuid)ipids.nextElement());
            }
        }

        ObjectExporter.unregisterById(this.oid);
        ObjectExporter.unexport(this.target);
        UnreferencedNotifier.notifyUnreferenced(this.target);
        this.target = null;
        this.intermediaries = null;
    }

    long getLastUsed() {
        return this.lastUsed;
    }

    /**
     * Called to keep the lease alive; remainingLease compares the stored time against 360000 ms.
     */
    void touch() {
        this.lastUsed = System.currentTimeMillis();
    }

    /**
     * Creates an entry for a newly exported object. It takes the first reference for the caller
     * and draws a fresh object id from the shared counter. It registers five of its six fixed
     * ipids and the object id so that incoming calls can find this entry.
     */
    ObjectEntry(Object object, Object context) {
        super(object, context);
        this.unknownIpid = new Uuid();
        this.containerIpid = new Uuid();
        this.errorInfoIpid = new Uuid();
        this.connectionPointIpid = new Uuid();
        this.extraIpid = new Uuid();
        this.enumConnectionsIpid = new Uuid();
        this.lastUsed = System.currentTimeMillis();
        this.lastError = null;
        this.serial = instanceCount++;
        // Taken before registration, so the entry is never reachable with a count of zero.
        this.addRefs(1);
        synchronized(idLock) {
            this.oid = idCounter++;
        }

        ObjectExporter.registerByUuid(this.unknownIpid, this);
        ObjectExporter.registerByUuid(this.containerIpid, this);
        ObjectExporter.registerByUuid(this.errorInfoIpid, this);
        ObjectExporter.registerByUuid(this.connectionPointIpid, this);
        ObjectExporter.registerByUuid(this.enumConnectionsIpid, this);
        ObjectExporter.registerById(this.oid, this);
        // This extra reference belongs to the entry itself and is why release treats a count of 1
        // as idle.
        if (releaseDelay != 0L) {
            this.addRefs(1);
        }

    }

    /**
     * Recreates an entry under an object id supplied by the caller instead of a new one. Unlike
     * the other constructor, it adds no initial caller reference; only the releaseDelay reference
     * is taken.
     */
    ObjectEntry(Object object, long oid, Object context) {
        super(object, context);
        this.unknownIpid = new Uuid();
        this.containerIpid = new Uuid();
        this.errorInfoIpid = new Uuid();
        this.connectionPointIpid = new Uuid();
        this.extraIpid = new Uuid();
        this.enumConnectionsIpid = new Uuid();
        this.lastUsed = System.currentTimeMillis();
        this.lastError = null;
        this.serial = instanceCount++;
        this.oid = oid;
        ObjectExporter.registerByUuid(this.unknownIpid, this);
        ObjectExporter.registerByUuid(this.containerIpid, this);
        ObjectExporter.registerByUuid(this.errorInfoIpid, this);
        ObjectExporter.registerByUuid(this.connectionPointIpid, this);
        ObjectExporter.registerByUuid(this.enumConnectionsIpid, this);
        ObjectExporter.registerById(this.oid, this);
        if (releaseDelay != 0L) {
            this.addRefs(1);
        }

    }

    /**
     * Builds a reference to the object's main ipid that carries this process's start time and
     * bindings. The reference count grows by the number of public references the new reference
     * carries, so the holder's later releases balance it.
     */
    StdObjRef createRef() {
        StdObjRef ref = new StdObjRef(this.oid, ObjectExporter.getStartTime(), PduHandlers.getBindings(), this.unknownIpid);
        this.addRefs(ref.getCPublicRefs());
        return ref;
    }

    /**
     * Same as createRef but for a chosen ipid. Used for connection points, enumerators and
     * interfaces returned by queryInterface.
     */
    StdObjRef createRefFor(Uuid ipid) {
        StdObjRef ref = new StdObjRef(this.oid, ObjectExporter.getStartTime(), PduHandlers.getBindings(), ipid);
        this.addRefs(ref.getCPublicRefs());
        return ref;
    }

    /**
     * Routes one call by ipid. The built-in ipids are tried first and each returns after its
     * handler. Any other ipid, such as one added by queryInterface, reaches invokeMethod, which
     * returns the automation error to report, if any.
     */
    AutomationException dispatchCall(NdrReader in, NdrWriter out, Uuid ipid, int opnum) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        if (ipid.equals(this.containerIpid)) {
            this.handleContainerCall(in, out, opnum);
            if (!flagSet) {
                return null;
            }
        }

        if (this.connectionSinks.containsKey(ipid)) {
            this.handleConnectionPointCall(in, out, opnum, ipid);
            if (!flagSet) {
                return null;
            }
        }

        if (ipid.equals(this.unknownIpid)) {
            this.handleDispatchCall(in, out, opnum);
            if (!flagSet) {
                return null;
            }
        }

        if (ipid.equals(this.errorInfoIpid)) {
            this.handleErrorInfoCall(in, out, opnum);
            if (!flagSet) {
                return null;
            }
        }

        if (ipid.equals(this.connectionPointIpid)) {
            this.handleUnknownCall(in, out, opnum);
            if (!flagSet) {
                return null;
            }
        }

        if (ipid.equals(this.enumConnectionsIpid)) {
            this.handleEnumConnectionsCall(in, out, opnum, ipid);
            if (!flagSet) {
                return null;
            }
        }

        return this.invokeMethod(in, out, ipid, opnum);
    }

    /**
     * Answers operation 3 with three words of 1 and operation 5 with 1, 1, 0. Any other operation
     * is rejected with an ExportException carrying a fixed code.
     */
    private void handleUnknownCall(NdrReader in, NdrWriter out, int opnum) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        switch (opnum) {
            case 3:
                Log.log(2, "" + this + "");
                out.writeUnsignedInt(1L, "", "");
                out.writeUnsignedInt(1L, "", "");
                out.writeUnsignedInt(1L, "", "");
                if (!flagSet) {
                    return;
                }
            case 5:
                Log.log(2, "" + this + "");
                out.writeUnsignedInt(1L, "", "");
                out.writeUnsignedInt(1L, "", "");
                out.writeUnsignedInt(0L, "", "");
                if (!flagSet) {
                    return;
                }
                break;
            default:
                break;
        }

        Log.log(1, ErrorMessages.translate(ErrorMessages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
        throw new ExportException(1745L);
    }

    /**
     * Operation 3 reads an interface id and answers status 0 whatever id was sent. Every other
     * operation is rejected.
     */
    private void handleErrorInfoCall(NdrReader in, NdrWriter out, int opnum) throws IOException {
        switch (opnum) {
            case 3:
                in.beginSection("");
                Uuid iid = in.readUuid("", "");
                in.finish();
                Log.log(2, "" + this);
                Log.log(3, "" + this + "" + iid);
                out.beginSection("");
                out.writeUnsignedInt(0L, "", "");
                out.finish();
                if (Dispatch.flowFlag != 0) {
                    break;
                }

                return;
            default:
                break;
        }

        Log.log(1, ErrorMessages.translate(ErrorMessages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
        throw new ExportException(1745L);
    }

    /**
     * Operations 5, 6 and 7 map to advise, unadvise and enumerate on the RemoteRefTable stored for
     * this ipid. Anything else is rejected.
     */
    private void handleConnectionPointCall(NdrReader in, NdrWriter out, int opnum, Uuid ipid) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        switch (opnum) {
            case 5:
                this.handleAdvise(in, out, ipid);
                if (!flagSet) {
                    return;
                }
            case 6:
                this.handleUnadvise(in, out, ipid);
                if (!flagSet) {
                    return;
                }
            case 7:
                this.handleEnumConnections(in, out, ipid);
                if (!flagSet) {
                    return;
                }
            default:
                Log.log(1, ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
                throw new ExportException(1745L);
        }
    }

    /**
     * Reads the caller's sink reference and registers it in the connection point's table. The
     * returned cookie is sent back, followed by status 0. Any failure while exporting is logged
     * and turned into a RuntimeException, so no reply is written.
     */
    private void handleAdvise(NdrReader in, NdrWriter out, Uuid ipid) throws IOException {
        Log.log(2, "" + this + "");
        in.beginSection("");
        in.readUnsignedInt("", "");
        StdObjRef sink = new StdObjRef(false, in);
        in.finish();

        try {
            RemoteRefTable table = (RemoteRefTable)this.connectionSinks.get(ipid);
            long cookie = table.exportDispatch(sink);
            out.beginSection("");
            out.writeUnsignedInt(cookie, "", "");
            out.writeUnsignedInt(0L, "", "");
            out.finish();
        } catch (InvocationTargetException e) {
            Log.error(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            e.getTargetException().printStackTrace();
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
        } catch (Exception e) {
            Log.error(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            e.printStackTrace();
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
        }
    }

    /**
     * Starts from a non-zero status that is cleared only when releaseDispatch succeeds. Because
     * the reply is written in finally, a status section is written to out even when a
     * RuntimeException is thrown.
     */
    private void handleUnadvise(NdrReader in, NdrWriter out, Uuid ipid) throws IOException {
        Log.log(2, "" + this + "");
        in.beginSection("");
        long cookie = in.readUnsignedInt("", "");
        in.finish();
        long hresult = 2147614729L;

        try {
            RemoteRefTable table = (RemoteRefTable)this.connectionSinks.get(ipid);
            table.releaseDispatch(cookie);
            hresult = 0L;
        } catch (IllegalAccessException e) {
            Log.error(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
        } catch (InvocationTargetException e) {
            Log.error(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
            throw new RuntimeException(ErrorMessages.translate(ErrorMessages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
        } finally {
            out.beginSection("");
            out.writeUnsignedInt(hresult, "", "");
            out.finish();
        }

    }

    /**
     * Wraps the connection point's table in a new ObjRefMarshaller and exports it as a connection
     * enumerator. The resulting reference is written after a pointer id taken from out.
     */
    private void handleEnumConnections(NdrReader in, NdrWriter out, Uuid ipid) throws IOException {
        Log.log(2, "" + this + "");
        in.beginSection("");
        in.finish();
        out.beginSection("");
        out.writeUnsignedInt(out.nextCallId(), "", "");
        RemoteRefTable table = (RemoteRefTable)this.connectionSinks.get(ipid);
        ObjRefMarshaller enumerator = new ObjRefMarshaller(table);
        // Marshalling creates a separate entry whose target is the enumerator, so later calls on
        // it arrive at handleEnumConnectionsCall on that entry.
        ObjectExporter.marshal(enumerator, InterfaceRegistry.IID_IENUM_CONNECTIONS, null).writeRef(out, InterfaceRegistry.IID_IENUM_CONNECTIONS, false);
        Log.debug("" + this.enumConnectionsIpid);
        out.writeUnsignedInt(0L, "", "");
        out.finish();
    }

    /**
     * Only operation 3, fetching the next connections, is served on the enumerator ipid.
     */
    private void handleEnumConnectionsCall(NdrReader in, NdrWriter out, int opnum, Uuid ipid) throws IOException {
        switch (opnum) {
            case 3:
                this.handleEnumNext(in, out, ipid);
                if (Dispatch.flowFlag != 0) {
                    break;
                }

                return;
            default:
                break;
        }

        Log.log(1, ErrorMessages.translate(ErrorMessages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
        throw new ExportException(1745L);
    }

    /**
     * Assumes the target is an ObjRefMarshaller, which holds for entries created for enumerators.
     * The number of slots is the smaller of the request and the enumerator's size. For example, a
     * request of 10 against 3 connections allocates 3 slots. If 3 are fetched, the final status
     * word is 1 because 3 does not equal 10.
     */
    private void handleEnumNext(NdrReader in, NdrWriter out, Uuid ipid) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        Log.log(2, "");
        in.beginSection("");
        long requested = in.readUnsignedInt("", "");
        ObjRefMarshaller enumerator = (ObjRefMarshaller)this.target;
        in.finish();
        // The check keeps the later int cast from wrapping to a negative array length.
        if (requested > (long)Integer.MAX_VALUE) {
            throw new ExportException(2147942487L);
        }
        long[] cookies = new long[(int)Math.min(requested, enumerator.size())];
        StdObjRef[] refs = new StdObjRef[cookies.length];
        int fetched = enumerator.marshal(ipid, cookies, refs);
        out.beginSection("");
        out.writeUnsignedInt(requested, "", "");
        out.writeUnsignedInt(0L, "", "");
        out.writeUnsignedInt((long)fetched, "", "");
        boolean skipCheck = flagSet;

        // Each fetched cookie is written twice.
        for (int i = 0; skipCheck || i < fetched; ++i) {
            skipCheck = false;
            out.writeUnsignedInt(cookies[i], "", "");
            out.writeUnsignedInt(cookies[i], "", "");
        }

        for (int i = 0; i < fetched; ++i) {
            // Slots the enumerator left empty send no reference body.
            if (refs[i] != null) {
                refs[i].forInterface(InterfaceRegistry.IID_IUNKNOWN, null).writeRef(out, InterfaceRegistry.IID_IUNKNOWN, false);
            }
        }

        out.writeUnsignedInt((long)fetched, "", "");
        out.writeUnsignedInt(fetched == requested ? 0L : 1L, "", "");
        out.finish();
    }

    /**
     * Only operation 4, finding a connection point, is supported.
     */
    private void handleContainerCall(NdrReader in, NdrWriter out, int opnum) throws IOException {
        switch (opnum) {
            case 4:
                this.handleFindConnectionPoint(in, out);
                if (Dispatch.flowFlag != 0) {
                    break;
                }

                return;
            default:
                break;
        }

        Log.log(1, ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));

        // prints the current stack trace before failing the call
        try {
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExportException(1745L);
        }
    }

    /**
     * Looks up the shared connectionPoints table by interface id. On a miss, it tries to build one
     * from the target's add and remove listener methods for that event interface. A newly built
     * table gets its own ipid, registered to this entry and recorded in connectionSinks, so later
     * calls on that ipid reach handleConnectionPointCall.
     */
    private void handleFindConnectionPoint(NdrReader in, NdrWriter out) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        in.beginSection("");
        Uuid iid = in.readUuid("", "");
        in.finish();
        Log.log(3, "" + iid + "" + this);
        RemoteRefTable table = (RemoteRefTable)connectionPoints.get(iid);
        if (table == null) {
            String interfaceName = ObjectProxy.interfaceNameFor(iid);
            Class eventClass = classForName(interfaceName);
            Method addMethod = findAddListenerMethod(interfaceName, listenerTypeOf(eventClass));
            Method removeMethod = findRemoveListenerMethod(addMethod);
            // Both listener methods must exist; otherwise no table is built and the failure reply
            // is written.
            if (addMethod != null && removeMethod != null) {
                Uuid pointIpid = new Uuid();
                ObjectExporter.registerByUuid(pointIpid, this);
                Log.log(3, "");

                try {
                    if (eventClass != null) {
                        table = new RemoteRefTable(this.target, addMethod, removeMethod, eventClass, pointIpid, iid);
                    }

                    if (eventClass == null || flagSet) {
                        Class[] parameterTypes = addMethod.getParameterTypes();
                        table = new RemoteRefTable(this.target, addMethod, removeMethod, parameterTypes[0].getName(), pointIpid, iid);
                    }

                    this.connectionSinks.put(pointIpid, table);
                    connectionPoints.put(iid, table);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    // no connection point can be built for this interface
                }
            }
        }

        if (table != null) {
            // The table's owner is the ipid it was created with, so a table found in the shared
            // map is answered with its original ipid.
            Uuid pointIpid = (Uuid)table.getOwner();
            out.beginSection("");
            out.writeUnsignedInt(out.nextCallId(), "", "");
            // createRefFor adds the reference's public count, which keeps this entry alive while
            // the caller holds the connection point.
            StdObjRef ref = this.createRefFor(pointIpid);
            ref.writeRef(out, InterfaceRegistry.IID_ICONNECTION_POINT, false);
            out.writeUnsignedInt(0L, "", "");
            out.finish();
            if (!flagSet) {
                return;
            }
        }

        // Reached when no table exists: a null pointer and a failure status are written.
        Log.error(ErrorMessages.translate(ErrorMessages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));
        out.beginSection("");
        out.writeUnsignedInt(0L, "", "");
        out.writeUnsignedInt(-2147220992L, "", "");
        out.finish();
    }

    /**
     * Maps a requested interface id to a reference. Fixed ids return one of the fixed ipids.
     * Collection, enumeration and other described interfaces get a new ipid on every call,
     * recorded in interfaceDescs for invokeMethod. Null is returned when the target cannot serve
     * the interface.
     */
    StdObjRef queryInterface(Uuid iid) {
        if (iid.equals(InterfaceRegistry.IID_IENUM_CONNECTIONS) && this.target instanceof ObjRefMarshaller) {
            Log.log(3, "" + this);
            return this.createRefFor(this.enumConnectionsIpid);
        } else if (iid.equals(InterfaceRegistry.IID_ICONNECTION_POINT_CONTAINER)) {
            Log.log(3, "" + this);
            return this.createRefFor(this.containerIpid);
        } else if (iid.equals(InterfaceRegistry.IID_IDISPATCH)) {
            Log.log(3, "" + this);
            return this.createRefFor(this.unknownIpid);
        } else if (iid.equals(InterfaceRegistry.IID_IUNKNOWN)) {
            Log.log(3, "" + this);
            return this.createRefFor(this.unknownIpid);
        } else if (iid.equals(InterfaceRegistry.IID_ISUPPORT_ERROR_INFO)) {
            Log.log(3, "" + this);
            return this.createRefFor(this.errorInfoIpid);
        } else {
            Uuid ipid;
            StdObjRef ref;
            if (iid.equals(InterfaceRegistry.IID_VB_COLLECTION)) {
                // The collection case also stores the handler found for the target as an
                // intermediary for the interface id.
                Collectionable collectionable = _CollectionProxy.findHandler(this.target);
                if (collectionable != null) {
                    ipid = new Uuid();
                    ObjectExporter.registerByUuid(ipid, this);
                    this.interfaceDescs.put(ipid, _CollectionProxy.interfaceDesc);
                    this.addIntermediary(iid, collectionable);
                    Log.log(3, "" + this);
                    return this.createRefFor(ipid);
                } else {
                    Log.log(3, "" + this);
                    return null;
                }
            } else if (iid.equals(InterfaceRegistry.IID_IENUM_VARIANT)) {
                if (this.target instanceof EnumerationWrapper) {
                    ipid = new Uuid();
                    ObjectExporter.registerByUuid(ipid, this);
                    this.interfaceDescs.put(ipid, InterfaceDesc.lookup(InterfaceRegistry.IID_IENUM_VARIANT));
                    Log.log(3, "" + this);
                    return this.createRefFor(ipid);
                } else {
                    Log.log(3, "" + this);
                    return null;
                }
            } else {
                // The InterfaceDesc is looked up after ensureInterface, and a new ipid is created
                // only if the target is an instance of the described class.
                this.ensureInterface(iid);
                InterfaceDesc desc = InterfaceDesc.lookup(iid);
                if (desc != null) {
                    if (desc.targetClass.isInstance(this.target)) {
                        ipid = new Uuid();
                        ObjectExporter.registerByUuid(ipid, this);
                        this.interfaceDescs.put(ipid, desc);
                        ref = this.createRefFor(ipid);
                        Log.log(3, "" + InterfaceRegistry.describe(iid) + "" + this + "" + ref);
                        return ref;
                    }

                    Log.error(ErrorMessages.translate(ErrorMessages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, this.target, desc.targetClass));
                    if (Dispatch.flowFlag != 0) {
                        Log.error(ErrorMessages.translate(ErrorMessages.INTERFACE_IS_NULL, iid));
                    }
                } else {
                    Log.error(ErrorMessages.translate(ErrorMessages.INTERFACE_IS_NULL, iid));
                }

                Log.log(3, "" + InterfaceRegistry.describe(iid) + "" + this);
                return null;
            }
        }
    }

    /**
     * Lets a caller bind an ipid of its own choosing to an interface description, with the same
     * effect as the per-interface branch of queryInterface.
     */
    void registerInterface(Uuid ipid, Uuid iid) {
        ObjectExporter.registerByUuid(ipid, this);
        this.interfaceDescs.put(ipid, InterfaceDesc.lookup(iid));
    }

    /**
     * Calls a described member for a non-built-in ipid. An unknown ipid is rejected. Descriptions
     * with no vtable members that are dispatch-only send operations 3 to 6 to the dispatch
     * handlers. Otherwise the member's Marshaller reads the arguments and invokeMember runs. The
     * result is always written, then 0 or the AutomationException's code. Unexpected throwables
     * become an ExportException with a fixed code; ExportExceptions pass through unchanged.
     */
    private AutomationException invokeMethod(NdrReader in, NdrWriter out, Uuid ipid, int opnum) throws IOException {
        MemberDesc member = null;

        try {
            InterfaceDesc desc = (InterfaceDesc)this.interfaceDescs.get(ipid);
            if (desc == null) {
                Object[] details = new Object[]{Integer.toString(opnum), ipid, this};
                Log.log(1, ErrorMessages.translate(ErrorMessages.CALL_METHOD_ON_NONEXISTANT_IPID, details));
                throw new ExportException(1745L);
            } else {
                boolean dispatchOnly = desc.kind == 7 || desc.typeInfo == null;
                boolean standardMethod = desc.vtableMembers == null && opnum <= 6;
                if (standardMethod && dispatchOnly) {
                    this.handleDispatchCall(in, out, opnum);
                    return null;
                } else {
                    member = desc.getMember(opnum);
                    Marshaller marshaller = new Marshaller(member);
                    Object[] args = marshaller.readArgs(in);
                    Object result = null;
                    AutomationException error = null;

                    try {
                        result = this.invokeMember(desc, opnum, args);
                    } catch (AutomationException e) {
                        error = e;
                    }

                    // The result section is written even when the call failed, so the reply layout
                    // stays the same for success and error.
                    marshaller.writeResult(out, result);
                    if (error == null) {
                        out.writeUnsignedInt(0L, "", "");
                        return null;
                    } else if (error instanceof AutomationException) {
                        out.writeUnsignedInt(((AutomationException)error).getCode(), "", "");
                        return AutomationException.fromThrowable(error);
                    } else {
                        out.writeUnsignedInt(2147549445L, "", "");
                        return AutomationException.fromThrowable(error);
                    }
                }
            }
        } catch (ExportException e) {
            throw e;
        } catch (Throwable e) {
            Log.error(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_INVOKING, e, member));
            Log.printStackTrace(e);
            e.printStackTrace();
            throw new ExportException(2147614719L);
        }
    }

    /**
     * Operations 3 to 6 go to the four dispatch handlers below, in that order. Any other number is
     * rejected.
     */
    private void handleDispatchCall(NdrReader in, NdrWriter out, int opnum) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        switch (opnum) {
            case 3:
                this.handleGetTypeInfoCount(in, out);
                if (!flagSet) {
                    return;
                }
            case 4:
                this.handleGetTypeInfo(in, out);
                if (!flagSet) {
                    return;
                }
            case 5:
                this.handleGetIdsOfNames(in, out);
                if (!flagSet) {
                    return;
                }
            case 6:
                this.handleInvoke(in, out);
                if (!flagSet) {
                    return;
                }
            default:
                Log.log(1, ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(opnum), this));
                throw new ExportException(1745L);
        }
    }

    /**
     * Reads an empty request and replies with a count of 0 and a fixed non-zero status.
     */
    private void handleGetTypeInfoCount(NdrReader in, NdrWriter out) throws IOException {
        Log.log(2, "" + this + "");
        in.beginSection("");
        in.finish();
        out.beginSection("");
        out.writeUnsignedInt(0L, "", "");
        out.writeUnsignedInt(2147500033L, "", "");
        out.finish();
    }

    /**
     * Reads two request words and replies with a null pointer and a fixed non-zero status.
     */
    private void handleGetTypeInfo(NdrReader in, NdrWriter out) throws IOException {
        Log.log(2, "" + this + "");
        in.beginSection("");
        in.readUnsignedInt("", "");
        in.readUnsignedInt("", "");
        in.finish();
        out.beginSection("");
        out.writeUnsignedInt(0L, "", "");
        out.writeUnsignedInt(2147614731L, "", "");
        out.finish();
    }

    /**
     * Only a request for exactly one name is resolved. A different count replies with id 0 and a
     * separate status. The name is upper-cased before getIdOfName, so lookups ignore case. An
     * unknown name keeps id -1 and the initial failure status.
     */
    private void handleGetIdsOfNames(NdrReader in, NdrWriter out) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        long hresult = 2147614726L;
        int dispId = -1;
        in.beginSection("");
        in.readUuid("", "");
        long nameCount = in.readUnsignedInt("", "");
        if (nameCount != 1L) {
            dispId = 0;
            hresult = 2147614727L;
            Log.log(1, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
        }

        if (flagSet || nameCount == 1L) {
            in.readUnsignedInt("", "");
            in.readUnsignedInt("", "");
            in.readUnsignedInt("", "");
            in.readUnsignedInt("", "");
            String name = in.readWideNullTerminated("").toUpperCase();
            in.readUnsignedInt("", "");
            in.readUnsignedInt("", "");
            in.finish();
            dispId = this.getIdOfName(name);
            if (dispId != -1) {
                hresult = 0L;
                Log.log(2, "" + this + "" + name + "" + dispId);
                if (flagSet) {
                    Log.log(1, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name));
                }
            } else {
                Log.log(1, ErrorMessages.translate(ErrorMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name));
            }
        }

        out.beginSection("");
        out.writeUnsignedInt(1L, "", "");
        out.writeUnsignedInt((long)dispId, "", "");
        out.writeUnsignedInt(hresult, "", "");
        out.finish();
    }

    /**
     * Serves a dispatch invocation. It reads the dispatch id, flags, positional arguments,
     * named-argument indices and by-reference slots, then puts named arguments in place and calls
     * performIDispatchInvoke. Its reply carries the result and by-reference values. An
     * AutomationException is reported in the reply. Any other throwable becomes an ExportException
     * with a fixed code.
     */
    private void handleInvoke(NdrReader in, NdrWriter out) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        Variant[] refVariants = null;
        AutomationException error;

        try {
            in.beginSection("");
            int dispId = in.readInt("", "");
            in.readUuid("", "");
            in.readUnsignedInt("", "");
            long flags = in.readUnsignedInt("", "");
            int[] namedCount = new int[]{0};
            Variant[] args = this.readVariants(in, flags, namedCount);
            int argCount = args.length;
            int[] namedIndices = this.readIndices(in, namedCount[0]);
            int refCount = (int)in.readUnsignedInt("", "");
            // The by-reference count must fit within the arguments just read, because each
            // by-reference slot replaces one of them.
            if (refCount < 0 || refCount > argCount) {
                throw new IOException("invalid by-reference argument count " + refCount);
            }
            int[] refIndices = new int[refCount];
            refVariants = this.readOutVariants(in, args, refIndices);
            this.restoreVariants(args, namedIndices, flags);
            Variant result = this.performIDispatchInvoke(dispId, flags, args);
            boolean skipCheck = flagSet;

            for (int i = 0; skipCheck || i < refCount; ++i) {
                skipCheck = false;
                // A by-reference argument that restoreVariants left empty has no value to return,
                // so its slot is cleared and written back as a null pointer.
                if (args[argCount - refIndices[i] - 1] == null) {
                    refVariants[i] = null;
                }
            }

            this.writeInvokeResult(out, (AutomationException)null, result, refVariants);
            return;
        } catch (AutomationException e) {
            error = e;
        } catch (Throwable e) {
            Log.error(ErrorMessages.translate(ErrorMessages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(-1), e));
            e.printStackTrace();
            throw new ExportException(2147614719L);
        }

        if (System.getProperty("").equals("")) {
            this.writeInvokeResult(out, error, (Variant)null, refVariants);
            if (!flagSet) {
                return;
            }
        }

        this.writeInvokeResult(out, error, (Variant)null, (Variant[])null);
    }

    /**
     * Reads the argument block. Counts are checked so that a negative or oversized value from the
     * wire fails with an IOException instead of a bad array size. The count 4-byte fields before
     * the bodies are skipped. Values are stored from the last index down, so the first value on
     * the wire lands in the highest slot. For example, with 3 arguments the first becomes args[2].
     */
    private Variant[] readVariants(NdrReader in, long flags, int[] namedCount) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        in.beginSection("");
        in.readUnsignedInt("", "");
        in.readUnsignedInt("", "");
        int count = (int)in.readUnsignedInt("", "");
        if (count < 0) {
            throw new IOException("invalid argument count " + count);
        }
        namedCount[0] = (int)in.readUnsignedInt("", "");
        if (namedCount[0] < 0 || namedCount[0] > count) {
            throw new IOException("invalid named argument count " + namedCount[0]);
        }
        in.readUnsignedInt("", "");
        boolean skipCheck = flagSet;

        for (int i = 0; skipCheck || i < count; ++i) {
            skipCheck = false;
            in.readFixedString(4, "");
        }

        Variant[] args = new Variant[count];

        for (int i = count - 1; i >= 0; --i) {
            in.align(8);
            args[i] = new Variant("" + i);
            args[i].readFrom(in);
        }

        // The padding after the last value depends on the next word, which is peeked without
        // consuming it.
        if (in.peekInt(8) >= 4) {
            in.align(4);
            if (flagSet) {
                in.align(8);
            }
        } else {
            in.align(8);
        }

        in.finish();
        return args;
    }

    /**
     * Returns null when there are no named arguments, which restoreVariants takes as nothing to
     * rearrange.
     */
    int[] readIndices(NdrReader in, int count) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        if (count == 0) {
            return null;
        } else {
            int[] indices = new int[count];
            in.readUnsignedInt("", "");
            boolean skipCheck = flagSet;

            for (int i = 0; skipCheck || i < count; ++i) {
                skipCheck = false;
                indices[i] = (int)in.readUnsignedInt("", "");
            }

            return indices;
        }
    }

    /**
     * Moves named arguments to their target positions. All slots are emptied first, then the i-th
     * index receives the value i places from the end. For example, with 3 arguments and indices
     * [2, 0], args[2] gets copy[2], args[0] gets copy[1], and args[1] is left null.
     */
    void restoreVariants(Variant[] args, int[] indices, long flags) {
        boolean flagSet = Dispatch.flowFlag != 0;
        if (indices != null) {
            Variant[] copy = new Variant[args.length];
            boolean skipCheck = flagSet;

            for (int i = 0; skipCheck || i < args.length; ++i) {
                skipCheck = false;
                copy[i] = args[i];
                args[i] = null;
            }

            // When flag bit 4 is set and there is a single named argument, that argument is always
            // placed at position 0.
            if ((flags & 4L) != 0L && indices.length == 1) {
                indices[0] = 0;
            }

            skipCheck = flagSet;

            for (int i = 0; skipCheck || i < indices.length; ++i) {
                skipCheck = false;
                args[indices[i]] = copy[copy.length - i - 1];
            }

        }
    }

    /**
     * Reads the argument index of each by-reference slot into refIndices. It then reads a fresh
     * Variant for each slot and places it over the matching positional argument. The position
     * reverses the index the same way readVariants does. For example, with 3 arguments, index 0
     * maps to args[2].
     */
    private Variant[] readOutVariants(NdrReader in, Variant[] args, int[] refIndices) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        in.readUnsignedInt("", "");
        int count = refIndices.length;
        boolean skipCheck = flagSet;

        int i;
        for (i = 0; skipCheck || i < count; ++i) {
            skipCheck = false;
            refIndices[i] = (int)in.readUnsignedInt("", "" + i + "");
        }

        in.readUnsignedInt("", "");
        if (!flagSet && count > 0) {
            String tag = in.readFixedString(4, "");
            if (!tag.equals("")) {
                in.readFixedString(4, "");
            }

            for (i = 1; i < count; ++i) {
                in.readFixedString(4, "");
            }
        }

        Variant[] refVariants = new Variant[count];

        for (i = 0; i < count; ++i) {
            in.align(8);
            int position = args.length - refIndices[i] - 1;
            Variant variant = new Variant("" + position);
            refVariants[i] = variant;
            args[position] = variant;
            variant.readFrom(in);
        }

        return refVariants;
    }

    /**
     * Writes the invoke reply: the result, or an empty variant when there is none, then error
     * details, then the by-reference values, then the code. With no error, the code is 0 and the
     * strings are null. Each by-reference slot gets a pointer word or 0 first, and the bodies
     * follow in the same order. Values of type 9 or 13 that have no inner VARIANT count as absent.
     */
    void writeInvokeResult(NdrWriter out, AutomationException error, Variant result, Variant[] refVariants) throws IOException {
        boolean flagSet = Dispatch.flowFlag != 0;
        String description = null;
        long code = 0L;
        String source = null;
        String helpFile = null;
        out.beginSection("");
        out.writePointer("", "");
        out.writeUnsignedInt(1L, "", "");
        if (result == null) {
            Variant.writeEmpty(out);
            if (flagSet) {
                result.writeTo(out);
            }
        } else {
            result.writeTo(out);
        }

        out.writeUnsignedInt(0L, "", "");
        out.writePointer("", "");
        if (error != null) {
            code = error.getCode();
            description = error.getDescription();
            source = error.getSource();
            helpFile = "";
        }

        out.beginSection("");
        out.writeShort(0, "", "");
        out.writeShort(0, "", "");
        out.writeUnsignedInt(0L, "", "");
        out.writeUnsignedInt(0L, "", "");
        out.writeUnsignedInt(code, "", "");
        out.writeString(source, "");
        out.writeString(description, "");
        out.writeString(helpFile, "");
        out.finish();
        out.writeUnsignedInt(0L, "", "");
        // Without by-reference values only a zero count is written.
        if (refVariants != null && refVariants.length > 0) {
            out.writeUnsignedInt((long)refVariants.length, "", "");
            boolean skipCheck = flagSet;

            for (int i = 0; skipCheck || i < refVariants.length; ++i) {
                skipCheck = false;
                if (refVariants[i] != null && (refVariants[i].getVT() != 9 || refVariants[i].getVARIANT() != null) && (refVariants[i].getVT() != 13 || refVariants[i].getVARIANT() != null)) {
                    out.writePointer("", "");
                    if (flagSet) {
                        out.writeUnsignedInt(0L, "", "");
                    }
                } else {
                    out.writeUnsignedInt(0L, "", "");
                }
            }

            out.align(8);

            // This condition must match the pointer loop above exactly, so that each body written
            // lines up with a pointer word.
            for (int i = 0; i < refVariants.length; ++i) {
                if (refVariants[i] != null && (refVariants[i].getVT() != 9 || refVariants[i].getVARIANT() != null) && (refVariants[i].getVT() != 13 || refVariants[i].getVARIANT() != null)) {
                    refVariants[i].writeTo(out);
                    out.align(8);
                }
            }
        } else {
            out.writeUnsignedInt(0L, "", "");
        }

        out.writeUnsignedInt(code, "", "");
        out.finish();
    }

    /**
     * Drops one reference through release, which may dispose the entry.
     */
    void releaseOne() {
        this.release(1L);
    }

    /**
     * Encodes the object id as one NDR 8-byte value and returns the encoded bytes.
     */
    private byte[] marshalOid(long oid) throws IOException {
        NdrWriter writer = new NdrWriter(true, null);
        writer.writeLong(oid, null, null);
        return writer.getBytes();
    }

    /**
     * Clears the target reference when the entry is finalized.
     */
    protected void finalize() {
        this.target = null;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;

        for (int length = chars.length; i < length; ++i) {
            char c = chars[i];
            byte key;
            // The key cycles by position modulo 5. XOR is its own inverse, so running the result
            // through again restores the input.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 51;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }
}
