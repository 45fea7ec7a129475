/*
 * Tracks how many references this process holds on each interface and each numeric id exported by
 * one remote object exporter, and sends the IRemUnknown add-ref, release and query-interface calls
 * to that exporter. The two count tables are updated together under the object's own lock. A third
 * table collects batched releases under a separate lock and is swapped out whole when flushed.
 * Every remote call first goes through ensureBound, which calls the resolver's pingEntry when no
 * channel is set, then gets a connection and invokes the request with the exporter id. Once
 * releaseAllRefs has run, queryInterface and invokeRemote throw instead of calling out.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the reference counts held on a remote object exporter and sends the
 * IRemUnknown calls (add-ref, release, query-interface) to it.
 *
 * Counts are kept per interface id and per numeric id.
 */

final class ObjectPing
{
    /**
     * Interface pointer id of the exporter's IRemUnknown, used as the call target by every
     * add-ref, release and query-interface request; set by the four-argument constructor or
     * updateEndpoint.
     */
    private Uuid remUnknownIpid;
    /**
     * Address connections are opened to; it stays null after the two-argument constructor, and
     * ensureBound treats null as unbound.
     */
    private NetworkAddress channel;
    private long exporterId;
    private RemoteOxidResolver transport;
    /**
     * Package-visible credentials that ensureBound passes to the resolver; the authInfo arguments
     * of the individual calls are separate from this field.
     */
    AuthInfo authInfo;
    /**
     * Set by releaseAllRefs, after which checkNotReleased makes queryInterface and invokeRemote
     * throw.
     */
    private boolean released = false;
    /**
     * Read once at class load; when true, releaseReference removes this exporter's ping entry as
     * soon as both count tables are empty.
     */
    private static boolean unexportWhenEmpty = Environment.hasAuthFlag();
    /**
     * Interface Uuid to IntAccumulator count; releaseAllRefs sends this whole table in one release
     * request.
     */
    private Hashtable refsByUuid = new Hashtable();
    /**
     * Long id to IntAccumulator count; addMissingKeys reads its keys.
     */
    private Hashtable refsById = new Hashtable();
    /**
     * Interface Uuid to pending release count, filled by addBatchedRef and replaced by an empty
     * table on each flush.
     */
    private Hashtable batchedRefs = new Hashtable();
    // guards batchedRefs itself, which a flush swaps for a new table
    private final Object batchLock = new Object();

    /**
     * Read once at class load; when true, releaseRefs hands releases to the task executor unless
     * the caller asks to ignore batching.
     */
    static boolean asyncReleaseEnabled = Dispatch.isAsyncReleaseEnabled();

    long getExporterId()
    {
        return exporterId;
    }
    /**
     * The resolver's major and minor versions are stamped on each request before it is invoked.
     */
    int getTransportVersion()
    {
        return transport.getMajorVersion();
    }
    int getMinorVersion()
    {
        return transport.getMinorVersion();
    }

    // Adds delta to the counts kept for the interface id and for the numeric id.
    void addReference(Uuid iid, long id, int delta)
    {
        // The flag is read once so both table updates below see the same value.
        boolean flag = Dispatch.flowFlag;
        Log.log(2, unscramble("") + delta + unscramble("") + iid + unscramble("") + id);

        // New entries are built before taking the lock, so the synchronized block only does
        // lookups, puts and adds.
        IntAccumulator newUuidEntry = new IntAccumulator(delta);
        IntAccumulator newIdEntry = new IntAccumulator(delta);
        boolean uuidIsNew = false,
                idIsNew= false;
        String message = "";
        Long tableKey = new Long(id);
        int uuidTotal = 0, idTotal = 0;
        // Both tables change in one synchronized block, so releaseReference never sees one count
        // updated without the other.
        synchronized(this)
        {
            IntAccumulator uuidEntry = (IntAccumulator) refsByUuid.get(iid);
            Log.log(3, unscramble("") + uuidEntry);
            uuidIsNew = uuidEntry == null;
            if (uuidIsNew)
            {
                refsByUuid.put(iid, newUuidEntry);
                if (flag)
                {
                    uuidEntry.add(delta);
                }
            } else
            {
                uuidEntry.add(delta);
            }
            // A fresh entry already holds delta; an existing count of 2 with delta 3 gives a total
            // of 5.
            uuidTotal = uuidIsNew? delta : uuidEntry.value;

            IntAccumulator idEntry = (IntAccumulator) refsById.get(tableKey);
            Log.log(3, unscramble("") + idEntry);
            idIsNew = idEntry == null;
            if (idIsNew)
            {
                refsById.put(tableKey, newIdEntry);
                if (flag)
                {
                    idEntry.add(delta);
                }
            } else
            {
                idEntry.add(delta);
            }
            idTotal = idIsNew? delta : idEntry.value;
       }

        // Log text is built after the lock is released, from totals captured inside it.
        message = unscramble("") + iid + unscramble("") + uuidTotal;
        Log.log(3, message + unscramble("") + id + unscramble("") + idTotal);
    }

    /**
     * Subtracts delta from both counts and logs warnings for unknown keys or counts pushed below
     * zero; it sends nothing to the exporter.
     */
    void releaseReference(Uuid iid, long id, int delta)
    {
        boolean flag = Dispatch.flowFlag;
        Log.log(3, unscramble("") + delta + unscramble("") + iid + unscramble("") + id);

        String message = "";
        Long tableKey = new Long(id);
        int uuidTotal = 0, idTotal = 0;
        IntAccumulator uuidEntry, idEntry;
        synchronized(this)
        {
            uuidEntry = (IntAccumulator) refsByUuid.get(iid);
            if (uuidEntry != null)
            {
                uuidEntry.subtract(delta); // Subtract delta from this total
                uuidTotal = uuidEntry.value;
                // Only an exact zero removes the entry; a count of 1 released by 3 stays in the
                // table as -2 and triggers the too-many warning below.
                if (uuidTotal == 0)
                {
                    refsByUuid.remove(iid);
                }
            }

            idEntry = (IntAccumulator) refsById.get(tableKey);
            if (idEntry != null)
            {
                idEntry.subtract(delta); // Subtract delta from this total
                idTotal = idEntry.value;
                if (idTotal == 0)
                {
                    refsById.remove(tableKey);
                }
            }
            // Tested inside the lock so both table sizes are read in the same state.
            if (unexportWhenEmpty && refsByUuid.size() == 0 && refsById.size() == 0)
            {
                transport.removePingEntry(exporterId);
            }
        }

        // A missing entry leaves its total at 0, so it gets the non-existent warning but never the
        // too-many warning.
        if (uuidEntry == null)
        {
            Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT, unscramble(""), iid));
        }
        if (uuidEntry != null || flag)
        {
            message = unscramble("") + iid + unscramble("") + uuidTotal;
        }

        if (uuidTotal < 0)
        {
            Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, unscramble(""), iid));
        }

        if (idEntry == null)
        {
            Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT, unscramble(""), Long.toString(id)));
        }
        if (idEntry != null || flag)
        {
            message = message + unscramble("") + tableKey + unscramble("") + idTotal;
        }

        if (idTotal < 0)
        {
            Log.warn(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, unscramble(""), Long.toString(id)));
        }

        Log.log(3, message);
    }

    /**
     * Runs under the object lock: calls ReleaseTask.release(true), flushes batched releases, then
     * sends one release covering every count in refsByUuid.
     */
    synchronized void releaseAllRefs()
    {
        ReleaseTask.release(true);
        // Try to remove any references that are being held in the batched queue
        flushBatchedRefs();

        // With no counts held, no request is sent and released stays false, so the object remains
        // usable.
        if (refsByUuid.size() == 0)
        {
            return;
        }
        Log.log(3, unscramble("") + refsByUuid.size() + unscramble(""));
        Rpc release = new RemRelease(refsByUuid);
        release.setVersion(getTransportVersion(), getMinorVersion());

        try
        {
            ensureBound();
            ConnectionHandler2 iu = ConnectionHandler2.getConnection(channel, ErrorUuids.IID_IREM_UNKNOWN, null);
            release.invoke(iu, remUnknownIpid, exporterId, ErrorUuids.IID_IREM_UNKNOWN);
        } catch (java.io.IOException e)
        {
            Log.warn(Messages.translate(Messages.ERROR_RELEASING_ALL_OBJ_REFS, e));
        }
        // Reached whether or not the call succeeded, so later queries and invocations are refused
        // either way.
        released = true;
    }

    /**
     * Appends each Long id key from refsById that the vector does not already contain.
     */
    void addMissingKeys(Vector vector)
    {
        boolean flag = Dispatch.flowFlag;

        // Check to see if all the current references are in list, if not,
        // add their packed (long) value to the referenced items
        Hashtable refs = (Hashtable) refsById.clone();
        Enumeration keys = refs.keys();
        do
        {
            if (!keys.hasMoreElements())
            { 
                break;
            }
            Object entry = keys.nextElement();
            if (!vector.contains(entry))
            {
                vector.addElement(entry);
            }
            if (flag)
            { 
                break;
            }
        }
        while (!flag);
    }

    /**
     * Builds an instance that is bound from the start, so ensureBound never calls the resolver for
     * it.
     */
    ObjectPing(long exporterId, Uuid ipid, NetworkAddress channel, RemoteOxidResolver transport)
    {
        Log.log(2, unscramble("") + exporterId + unscramble("") + ipid + unscramble("") + channel);

        this.exporterId = exporterId;
        this.remUnknownIpid = ipid;
        this.channel = channel;
        this.transport = transport;
    }

    /**
     * Leaves channel and remUnknownIpid null, so the first remote call goes through the resolver's
     * pingEntry.
     */
    ObjectPing(long oxid, RemoteOxidResolver transport)
    {
        Log.log(2, unscramble("") + oxid + unscramble("") + transport);

        this.exporterId = oxid;
        this.transport = transport;
    }

    /**
     * Replaces the call target and address without taking the lock; channel must be non-null
     * because its address is logged first.
     */
    void updateEndpoint(Uuid ipid, NetworkAddress channel)
    {
        Log.log(2, unscramble("") + exporterId + unscramble("") + ipid + unscramble("") + channel.getNetworkAddress());

        this.remUnknownIpid = ipid;
        this.channel = channel;
    }

    /**
     * Tests channel without the lock to keep the bound path cheap, then tests again under the lock
     * before calling the resolver.
     */
    private void ensureBound() throws java.io.IOException
    {
        if (channel == null)
        {
            Log.log(3, unscramble("") + this);
            synchronized (this)
            {
                if (channel == null)
                {
                    transport.pingEntry(this,authInfo);
                }
            }
        }
    }

    /**
     * Sends an add-ref request for delta references on iid; local counts grow only after invoke
     * returns, and an IOException leaves them unchanged.
     */
    void sendRelease(Uuid iid,long id,int delta,AuthInfo authInfo)
       throws java.io.IOException
    {
        Log.log(3, unscramble("") + iid);
        Rpc addref = new RemAddRefRequest(iid,delta);
        addref.setVersion(getTransportVersion(),getMinorVersion());
        ensureBound();
        ConnectionHandler2 iu = ConnectionHandler2.getConnection(channel,
                                                             ErrorUuids.IID_IREM_UNKNOWN,
                                                             authInfo
                                                             );
        addref.invoke(iu,remUnknownIpid,exporterId,ErrorUuids.IID_IREM_UNKNOWN);
        addReference(iid,id,delta);
    }


   /**
    * Add a reference for an iid to the batch.
    */
    void addBatchedRef(Uuid iid, long id, int cRefs)
    {
        // A new interface id starts with cRefs as its pending count, while an existing one
        // accumulates.
        IntAccumulator newEntry = new IntAccumulator(cRefs);
        synchronized(batchLock)
        {
            IntAccumulator entry = (IntAccumulator) batchedRefs.get(iid);
            if (entry == null)
            {
                batchedRefs.put(iid, newEntry);
                if (Dispatch.flowFlag)
                {
                    entry.add(cRefs);
                }
            } else
            {
                entry.add(cRefs);
            }
        }
    }


   /**
    * Flush the existing table (if any) of batched references. Set the internal
    * reference to the batchedRefs table to a new empty instance so that further
    * references can still be batched while the contents of the table are written out.
    */
    void flushBatchedRefs()
    {
        Log.log(3, unscramble(""));

        // Swap out the table holding the current batched refs with an empty one so that
        // we do not clear the table while we are writing out its contents.
        Hashtable tmpTable;
        Hashtable newTable = new Hashtable();
        synchronized(batchLock)
        {
            tmpTable = batchedRefs;
            batchedRefs = newTable;
        }

        // An empty swapped-out table means nothing was batched, so no request is sent.
        if(tmpTable.size() == 0)
        {
            Log.log(3, unscramble(""));
            return;
        }

        Log.log(2, "" + this + unscramble("") + tmpTable.size() + unscramble(""));

        Rpc release = new RemRelease(tmpTable);
        release.setVersion(getTransportVersion(), getMinorVersion());

        try
        {
            Log.log(3, this + unscramble(""));

            ensureBound();

            Log.log(3, this + unscramble(""));

            ConnectionHandler2 iu = ConnectionHandler2.getConnection(channel, ErrorUuids.IID_IREM_UNKNOWN, null);
            Log.log(3, this + unscramble(""));
            release.invoke(iu, remUnknownIpid, exporterId, ErrorUuids.IID_IREM_UNKNOWN);
            Log.log(3, unscramble(""));

        } catch (java.io.IOException ioe)
        {
            // On failure the swapped-out batch is only logged; it is not merged back into the new
            // table.
            Log.warn(Messages.translate(Messages.ERROR_RELEASING_BATCHED_OBJ_REFS, tmpTable, ioe));
        }
    }


    /**
     * With async release on and fIgnoreBatch false, queues a ReleaseTask and returns at once;
     * otherwise sends a release for cRefs on iid itself.
     */
    void releaseRefs(Uuid iid, long id, int cRefs, boolean fIgnoreBatch, AuthInfo authInfo)
       throws java.io.IOException
    {
        if(asyncReleaseEnabled && !fIgnoreBatch)
        {
            Dispatch.getTaskExecutor().executeOnce(new ReleaseTask(this, iid, id, cRefs), null, null);
            return;
        }

        // Local counts drop before the network call, so they stay lowered even when the call below
        // fails.
        releaseReference(iid, id, cRefs);

        Rpc release = new RemRelease(iid,cRefs);
        release.setVersion(getTransportVersion(),getMinorVersion());
        try
        {
            ensureBound();
            ConnectionHandler2 iu = ConnectionHandler2.getConnection(channel,
                                                                 ErrorUuids.IID_IREM_UNKNOWN,
                                                                 authInfo
                                                                 );
            release.invoke(iu,remUnknownIpid,exporterId,ErrorUuids.IID_IREM_UNKNOWN);
        }
        catch(IOException e)
        {
           // failures of the release call are ignored
        }
    }

    /**
     * Asks the exporter for interface riid on the object behind iid; returns null after a warning
     * when no reference comes back.
     */
    StdObjRef queryInterface(Uuid iid, Uuid riid,
                             AuthInfo authInfo)
       throws java.io.IOException
    {
        checkNotReleased();
        Log.log(3, unscramble("") + riid + unscramble("") + iid);

        if (riid == null)
        {
            riid.toString();
        }

        RemQueryInterface query = new RemQueryInterface(iid,riid);
        query.setVersion(getTransportVersion(),getMinorVersion());
        ensureBound();
        ConnectionHandler2 iu = ConnectionHandler2.getConnection(channel,
                                                             ErrorUuids.IID_IREM_UNKNOWN,
                                                             authInfo
                                                             );
        query.invoke(iu,remUnknownIpid,exporterId,ErrorUuids.IID_IREM_UNKNOWN);

        StdObjRef stdRef = query.getStdObjRef();
        if (stdRef == null)
        {
            Log.warn(Messages.translate(Messages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID, riid, iid));
            return null;
        }
        else
        {
            // The returned reference is attached to the resolver's address, this instance and
            // riid.
            stdRef.attach(transport.getAddress(),this,riid);
            return stdRef;
        }
    }

    /**
     * Unlike the IRemUnknown calls, the connection is obtained and selected for riid, and the
     * request targets iid.
     */
    void invokeRemote(Uuid iid, Rpc rpc, Uuid riid,
                      AuthInfo authInfo)
        throws java.io.IOException
    {
        checkNotReleased();
        ensureBound();
        ConnectionHandler2 connection = ConnectionHandler2.getConnection(channel,riid,authInfo);
        // The interface is selected on the connection before the call is invoked.
        connection.selectInterface(riid);
        rpc.setVersion(getTransportVersion(),getMinorVersion());
        rpc.invoke(connection,iid,exporterId,riid);
    }

    private void checkNotReleased()
    {
        if (released)
        {
            String message = Messages.translate(Messages.CANNOT_USE_COM_OBJS, unscramble(""));
            Log.warn(message);
            throw new RuntimeException(message);
        }
    }

    public String toString()
    {
        // Shows the exporter id in hex together with the channel, which is still null before
        // binding.
        return Messages.translate(Messages.REM_OBJECT_EXPORTER_TO_STRING, Long.toHexString(exporterId), channel);
    }

/**
 * XORs each character with a key chosen by its position modulo 5 from a fixed cycle of five
 * values, so position 7 uses the third key. Because XOR undoes itself, applying it twice returns
 * the input, and the output always has the input's length.
 */
private static String unscramble(String s) {
char chars[] = s.toCharArray();
for (int i = chars.length, j = 0; j < i; j++) {
char c = chars[j];
int k;
switch (j%5) {
 case 0:  k = 'm'; break;
 case 1:  k = '0'; break;
 case 2:  k = 'C'; break;
 case 3:  k = 14; break;
 default: k = 'G'; break;
}
chars[j] = (char) (c ^ k);
}
return new String(chars);
}
}
