/*
 * Answers resolver requests arriving on a ServerConnection. handleRequest picks a handler by
 * opnum; each handler reads its arguments from an NdrReader and writes the reply into an
 * NdrWriter, which then goes back through sendFragments. Set updates and set queries share the
 * static setsById table, which maps a cookie to the Vector of OIDs added under it. Resolve
 * requests are answered from ObjectExporter's start time, address and local Uuid, using the
 * bindings gathered in the static initializer.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class PduDispatcher {
    int pid = 117669;
    // OXID accepted by the resolver besides the one of the current run
    static final long localOxid = 7021788454466775370L;
    private static final Uuid resolverIid = new Uuid(xorDecode(""));

    static boolean started = false;
    static boolean stopped = false;


    private static NetworkAddress stringBindings;
    private static Hashtable setsById;
    private static Hashtable clientSets;
    static Uuid machineId;
    static PduDispatcher instance = new PduDispatcher();
    static ObjectExporter oxidRegistry;
    static {
        // SpiConnectionHandler.init runs first because the string bindings are read from it right
        // after. Each binding is added as a TCP tower, followed by two security bindings, and only
        // then is the address handed to the ObjectExporter.
        SpiConnectionHandler.init(-1);
        stringBindings = new NetworkAddress();
        String[] sbs = SpiConnectionHandler.getStringBindings();
        for (int i = 0; i < sbs.length; i++) {
            stringBindings.addStringBinding(NetworkAddress.TOWER_NCACN_IP_TCP, sbs[i]);
        }
        stringBindings.addSecurityBinding(NetworkAddress.AUTHN_WINNT, NetworkAddress.AUTHZ_NONE, "");
        stringBindings.addSecurityBinding(0, 0, "");
        oxidRegistry = new ObjectExporter(stringBindings);

        setsById = new Hashtable();

        machineId = new Uuid();
        clientSets = new Hashtable();
    }

    static NetworkAddress getStringBindings() {
        return stringBindings;
    }

    void handleRequest(ServerConnection sc, NdrReader in, int opnum, long requestId, int contextId, Uuid oid, Uuid iid, int flags, java.io.PrintStream trace) {
        try {
            // The reply is built in full before anything is sent, so a FaultReader thrown by a
            // handler replaces it with a fault response carrying its status.
            NdrWriter out = new NdrWriter(true, trace);
            out.setAligned(true);

            switch (opnum) {
            case 0:
                handleResolveOxid(in, out, false);
                break;
            case 1:
                handleSetQuery(in, out);
                break;
            case 2:
                handleSetUpdate(in, out);
                break;
            case 3:
                // Opnum 3 takes no arguments and replies with a single zero value.
                Log.log(2, xorDecode(""));
                in.begin(xorDecode(""));
                in.end();
                out.begin(xorDecode(""));
                out.writeLong(0L, xorDecode(""), xorDecode(""));
                out.end();
                break;
            case 4:
                // same as opnum 0, with the extra version block in the reply
                handleResolveOxid(in, out, true);
                break;
            default:
                Log.log(3, Messages.translate(Messages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));

                // Any unknown opnum produces a fault with status 0x6d1 instead of a normal reply.
                throw new FaultReader(0x6d1L);
           }

            sc.sendFragments(out, requestId, contextId, 0);
        } catch (FaultReader fault) {
            // FaultReader has to be caught ahead of IOException, which it extends; any other
            // IOException ends the call with no reply sent.
            sc.sendResponse(fault, requestId, contextId);
        } catch (IOException exc) {
        }
    }

    static void printStats(PrintStream stream) {
        stream.println(xorDecode("") + setsById.size());
        stream.println(xorDecode("") + clientSets.size());
    }

    private void handleSetQuery(NdrReader in, NdrWriter out) throws IOException {
        in.begin(xorDecode(""));
        long setId = in.readHyper(xorDecode(""), xorDecode(""));
        in.end();
        Log.log(2, xorDecode("") + setId);

        // A known set id has its members touched and gets the answer 0. An unknown one, such as an
        // id never created by handleSetUpdate, is only logged and gets the answer 1.
        Vector el = (Vector)setsById.get(new Long(setId));

        out.begin(xorDecode(""));
        if (el == null) {
            Log.log(1, Messages.translate(Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET, xorDecode(""), Long.toString(setId)));

            out.writeLong(1L, xorDecode(""), xorDecode(""));
        } else {
            releaseSetMembers(setId, el);

            out.writeLong(0L, xorDecode(""), xorDecode(""));
        }
        out.end();
    }

    /**
     * Calls touch on each OID in the set that ObjectExporter.findByOid still finds and skips the
     * rest; setId is not used. The inner loop runs at most once because od is cleared after touch.
     * Elements must be Long, so the values added by handleSetUpdate must be Long as well.
     */
    private void releaseSetMembers(long setId, Vector el) {
        // touch every object of the set that is still registered
        Enumeration pe = el.elements();
        while (pe.hasMoreElements()) {
            Long oid = (Long)pe.nextElement();
            ExportedObjectProxy od = ObjectExporter.findByOid(oid);
            while (od != null) {
                Log.log(3, xorDecode("") + oid + xorDecode("") + od + "");

                od.touch();
                od = null;
            }
        }
    }

    private void handleSetUpdate(NdrReader in, NdrWriter out) throws IOException {
        RefChangeRequest pref = new RefChangeRequest();
        pref.readRefChanges(in);

        long cookie = pref.getCookie();
        Log.log(2, xorDecode("") + cookie);

        Vector el = null;
        if (cookie == 0) {
            // create a new set, keyed by the current time
            cookie = System.currentTimeMillis();
            el = new Vector();
            Log.log(2, xorDecode("") + cookie);

            setsById.put(new Long(cookie), el);
        } else {
            el = (Vector)setsById.get(new Long(cookie));
            if (el == null) {
                Log.log(1, Messages.translate(Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT, xorDecode(""), Long.toString(cookie)));

                // the set is not known, so a new one is created under the same cookie
                el = new Vector();
                Log.log(2, xorDecode("") + cookie);

                setsById.put(new Long(cookie), el);
            }

        }

        Vector added = pref.getAdd();
        Vector removed = pref.getDel();
        Enumeration addedElements = added.elements();
        while (addedElements.hasMoreElements()) {
            Object oxid = addedElements.nextElement();

            Log.log(3, xorDecode("") + oxid + xorDecode("") + cookie);

            el.addElement(oxid);
        }

        // Members are touched after the adds and before the deletes. So an OID in both lists is
        // touched once and then dropped, and OIDs being deleted are still touched this time.
        releaseSetMembers(cookie, el);

        Enumeration removedElements = removed.elements();
        while (removedElements.hasMoreElements()) {
            Object o = removedElements.nextElement();

            Log.log(3, xorDecode("") + o + xorDecode("") + cookie);
            // removeElement drops only the first equal entry, so an OID added twice stays in the
            // set after one delete.
            el.removeElement(o);
        }

        // The reply carries the cookie actually used, so a client that sent 0 receives the
        // time-based cookie of its new set.
        pref.setCookie(cookie);
        pref.writeState(out, 0L);
    }

    private void handleResolveOxid(NdrReader in, NdrWriter out, boolean resolve2) throws IOException {
        String methodStr = xorDecode("") + (resolve2 ? "" : "") + xorDecode("");
        in.begin(methodStr + xorDecode(""));
        long oxid = in.readHyper(xorDecode(""), xorDecode(""));
        int protSeqArraySize = in.readUnsignedShort(xorDecode(""), xorDecode(""));
        in.readUnsignedInt(xorDecode(""), xorDecode(""));

        // the requested protocol sequences are read and ignored
        for (int i = 0; i < protSeqArraySize; i++) {
            in.readUnsignedShort(xorDecode(""), xorDecode("") + i + "");
        }

        in.end();
        out.begin(methodStr + xorDecode(""));

        long status = 0;

        long startTime = ObjectExporter.getStartTime();
        // An OXID counts as known when it equals ObjectExporter's start time or localOxid; the
        // less-than or greater-than result is not otherwise used.
        int timeCompareResult = startTime < oxid ? -1 : (startTime == oxid ? 0 : +1);
        // an unknown OXID is only logged; the local record is returned anyway
        if (timeCompareResult != 0 && oxid != localOxid) {
            Log.log(1, Messages.translate(Messages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, methodStr, Long.toHexString(oxid)));
        }

        Log.log(2, methodStr + xorDecode("") + oxid);
        NetworkAddress networkAddress = ObjectExporter.getContext();
        Log.log(3, methodStr + xorDecode("") + networkAddress);

        // The reply holds a call id from the writer, a length of computeLength() minus 2, and the
        // address itself. Then come the local Uuid, the value 1, for resolve2 a block holding 5
        // and 2, and finally status, which is always 0 on this path.
        out.writeLong(out.nextCallId(), xorDecode(""), xorDecode(""));
        out.writeLong(networkAddress.computeLength() - 2, xorDecode(""), xorDecode(""));
        networkAddress.write(out);

        out.writeUuid(ObjectExporter.getLocalUuid(), xorDecode(""));

        out.writeLong(1L, xorDecode(""), xorDecode(""));
        if (resolve2) {
            out.begin(xorDecode(""));
            out.writeShort(5, xorDecode(""), xorDecode(""));
            out.writeShort(2, xorDecode(""), xorDecode(""));
            out.end();
        }

        out.writeLong(status, xorDecode(""), xorDecode(""));
        out.end();
    }

    /**
     * XORs each character with one of five fixed characters chosen by its index mod 5, so applying
     * it twice returns the input.
     */
    private static String xorDecode(String src) {
        char[] dataChars = src.toCharArray();
        for (int i = 0, n = dataChars.length; i < n; i++) {
            char c;
            switch (i % 5) {
            case 0:
                c = 'G';
                break;
            case 1:
                c = 'w';
                break;
            case 2:
                c = '6';
                break;
            case 3:
                c = '\035';
                break;
            default:
                c = '+';
                break;
            }
            dataChars[i] ^= c;
        }
        return new String(dataChars);
    }
}
