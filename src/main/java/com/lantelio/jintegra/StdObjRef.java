package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An object reference (OBJREF): the standard form names an interface of an object by its exporter
 * (OXID), object id (OID), interface pointer id (IPID) and the exporter's bindings; the custom
 * form carries an error object. Remote calls, QueryInterface and Release go through the ObjectPing
 * of the exporter, found from the bindings on first use.
 */
public class StdObjRef
{
    /**
     * The first word of every OBJREF; a read that does not start with it fails.
     */
    static final long SIGNATURE = 0x574f454dL;
    static final int FLAGS_STANDARD = 1, FLAGS_CUSTOM = 4;
    /** The references that an object reference hands over. */
    static final int PUBLIC_REFS = 5;

    Uuid iid = ErrorUuids.IID_IDISPATCH;
    int flags = FLAGS_STANDARD;
    long stdFlags;
    /**
     * The count for a reference exported here. readStd replaces it with the count on the wire, and
     * release gives back this same count.
     */
    int cPublicRefs = PUBLIC_REFS;
    long oxid;
    long oid;
    Uuid ipid;
    NetworkAddress bindings;
    private ObjectPing ping;
    private boolean released;
    /** The error carried by a custom object reference. */
    private AutomationException error;

    /** A reference to an object exported here. */
    StdObjRef(long oid, long oxid, NetworkAddress bindings, Uuid ipid)
    {
        this.oid = oid;
        this.oxid = oxid;
        this.bindings = bindings;
        this.ipid = ipid;
    }

    /** Reads an interface pointer (MInterfacePointer: the OBJREF's size, then its bytes). */
    StdObjRef(boolean trace, NdrReader in) throws IOException
    {
        // An MInterfacePointer holds the byte count, then the conformant array's maximum count
        // (equal to it, as writeBytes writes it), then the OBJREF bytes. The OBJREF is parsed from
        // its own reader, so in moves on by exactly size bytes however much of it is read.
        in.begin(null);
        int size = (int)in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        byte[] data = new byte[size];
        in.readBytes(data, null);
        in.end();
        NdrReader r = in.fromBytes(data);
        if (r.readUnsignedInt(null, null) != SIGNATURE)
            throw new IOException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, null, Long.toString(size)));
        flags = (int)r.readUnsignedInt(null, null);
        iid = r.readUuid(null, null);
        // Mirrors writeErrorCustomObjRef: the handler CLSID and two zero words are skipped. A
        // custom reference keeps a null ipid and null bindings, so release does nothing for it.
        if (flags == FLAGS_CUSTOM)
        {
            r.readUuid(null, null);
            r.readUnsignedInt(null, null);
            r.readUnsignedInt(null, null);
            long code = r.readUnsignedInt(null, null);
            String source = r.readWideString(null);
            error = new AutomationException(code, source, r.readWideString(null));
            return;
        }
        readStd(r);
        bindings = new NetworkAddress(r);
    }

    /** Reads an interface pointer that may be an error object's custom reference. */
    StdObjRef(boolean trace, boolean dump, NdrReader in) throws IOException
    {
        this(trace, in);
    }

    /**
     * Reads the identity of a STDOBJREF (OXID, OID, IPID), as a QueryInterface result gives it after
     * its flags and count of references.
     */
    StdObjRef(NdrReader in) throws IOException
    {
        // The flags and count are not read here. cPublicRefs keeps PUBLIC_REFS, which is the count
        // later registered and released.
        readIds(in);
    }

    private void readStd(NdrReader in) throws IOException
    {
        stdFlags = in.readUnsignedInt(null, null);
        cPublicRefs = (int)in.readUnsignedInt(null, null);
        readIds(in);
    }

    private void readIds(NdrReader in) throws IOException
    {
        oxid = in.readHyper(null, null);
        oid = in.readHyper(null, null);
        ipid = in.readUuid(null, null);
    }

    /** Writes the STDOBJREF from its count of references on (the caller writes the flags). */
    void writeTo(NdrWriter out) throws IOException
    {
        out.begin(null);
        out.writeLong(cPublicRefs, null, null);
        out.writeHyper(oxid, null, null);
        out.writeHyper(oid, null, null);
        out.writeUuid(ipid, null);
        out.end();
    }

    /** Writes the interface pointer (MInterfacePointer) for the given interface, this one's if null. */
    void marshal(NdrWriter out, Uuid iid, boolean trace) throws IOException
    {
        // The OBJREF is built apart, in out's byte order, so its length can be written ahead of
        // it.
        NdrWriter w = new NdrWriter(out.isLittleEndian(), null);
        w.writeLong(SIGNATURE, null, null);
        w.writeLong(flags, null, null);
        w.writeUuid(iid == null ? this.iid : iid, null);
        // stdFlags goes here because writeTo starts at the count of references.
        w.writeLong(stdFlags, null, null);
        writeTo(w);
        // Needs bindings, which a reference read in custom form does not have.
        bindings.write(w);
        writeBytes(out, w.getBytes());
    }

    private static void writeBytes(NdrWriter out, byte[] b) throws IOException
    {
        // The byte count, then the conformant array's maximum count: the two words that the
        // reading constructor takes in front of the bytes.
        out.writeLong(b.length, null, null);
        out.writeLong(b.length, null, null);
        out.writeBytes(b, 0, b.length, null);
    }

    /** Writes the custom object reference that carries an error to the caller. */
    static void writeErrorCustomObjRef(NdrWriter out, AutomationException e) throws IOException
    {
        NdrWriter w = new NdrWriter(out.isLittleEndian(), null);
        w.writeLong(SIGNATURE, null, null);
        w.writeLong(FLAGS_CUSTOM, null, null);
        w.writeUuid(ErrorUuids.IID_ISUPPORT_ERROR_INFO, null);
        w.writeUuid(ErrorUuids.ERROR_HANDLER_CLSID, null);
        // Two zero words that the reading constructor skips.
        w.writeLong(0, null, null);
        w.writeLong(0, null, null);
        w.writeLong(e.getCode(), null, null);
        w.writeWideString(e.getSource(), null);
        w.writeWideString(e.getDescription(), null);
        writeBytes(out, w.getBytes());
    }

    AutomationException toAutomationException()
    {
        return error;
    }

    int getCPublicRefs()
    {
        return cPublicRefs;
    }

    Uuid getIpid()
    {
        return ipid;
    }

    NetworkAddress getResolverAddress()
    {
        return bindings;
    }

    /** The Java object behind this reference when it was exported by this program, else null. */
    Object getObject()
    {
        // Only an exporter id equal to this program's start time can be local; a custom reference
        // has no ipid.
        if (oxid != ObjectExporter.getStartTime() || ipid == null)
            return null;
        ExportedObjectProxy p = ObjectExporter.findByIpid(ipid);
        return p == null ? null : p.getObject();
    }

    /** Ties a reference got from QueryInterface to the exporter that it came from. */
    void attach(NetworkAddress address, ObjectPing ping, Uuid iid)
    {
        this.bindings = address;
        this.ping = ping;
        this.iid = iid;
        // The exporter id comes from the ping and replaces the one read. Because ping is now set,
        // ping() does not register the references a second time.
        this.oxid = ping.getExporterId();
        ping.addReference(ipid, oid, cPublicRefs);
    }

    private synchronized ObjectPing ping(AuthInfo auth) throws IOException
    {
        // Synchronized so that, for each reference, the exporter is looked up and the references
        // are registered with it once, on first use.
        if (ping == null)
        {
            ping = RemoteOxidResolver.getExporter(bindings, auth).getPingEntry(oxid);
            ping.addReference(ipid, oid, cPublicRefs);
        }
        return ping;
    }

    int getMajorVersion() throws IOException
    {
        return ping(null).getTransportVersion();
    }

    int getMinorVersion() throws IOException
    {
        return ping(null).getMinorVersion();
    }

    /** Sends a call to this interface of the object. */
    void sendRequest(Rpc rpc, Uuid iid, AuthInfo auth) throws IOException
    {
        ping(auth).invokeRemote(ipid, rpc, iid, auth);
    }

    /** A reference to another interface of the object, or null if it has none. */
    StdObjRef queryInterface(Uuid riid, AuthInfo auth) throws IOException
    {
        return ping(auth).queryInterface(ipid, riid, auth);
    }

    /** A reference for the given interface: this one when it is that interface. */
    StdObjRef forInterface(Uuid riid, AuthInfo auth) throws IOException
    {
        if (riid == null || riid.equals(iid))
            return this;
        StdObjRef r = queryInterface(riid, auth);
        // If the object does not have the interface, this reference is given back rather than
        // null.
        return r == null ? this : r;
    }

    /** Gives back the references that this object reference holds. */
    void release(AuthInfo auth)
    {
        // The flag is set under the lock, so concurrent calls release only once; the remote call
        // runs outside the lock.
        synchronized (this)
        {
            if (released || ipid == null)
                return;
            released = true;
        }
        try
        {
            ping(auth).releaseRefs(ipid, oid, cPublicRefs, false, auth);
        }
        catch (IOException e)
        {
            // A failed release is logged, not thrown. The reference stays marked released, so the
            // release is never tried again.
            Log.log(1, Messages.translate(Messages.ERROR_RELEASING_ALL_OBJ_REFS, e));
        }
    }

    public String toString()
    {
        return ipid + " " + Long.toHexString(oxid) + " " + Long.toHexString(oid);
    }
}
