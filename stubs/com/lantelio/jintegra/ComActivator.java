package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Stand-in for the COM activator of a Windows host (RemoteActivation, which the service control
 * manager answers) and for the COM servers it starts. A Java object registered under a CLSID stands for
 * the class; RemoteActivation of that CLSID exports it through the runtime (ObjectExporter) and answers
 * with the runtime's OXID, bindings and IRemUnknown IPID and the object's interface pointer; the calls
 * that follow go to the runtime's own dispatch. The activator listens on a free port of this machine's
 * loopback address; its string binding is the host that a client is given. Like the runtime's own
 * listener, it listens only past the runtime's licence check, and without a licence it refuses with
 * that check's LicenseException.
 */
public final class ComActivator implements Runnable
{
    /** REGDB_E_CLASSNOTREG: no class is registered under the CLSID. */
    static final long CLASS_NOT_REGISTERED = 0x80040154L;

    /** E_FAIL: the activation failed in the server. */
    static final long E_FAIL = 0x80004005L;

    private final ServerSocket listener;
    private final Hashtable classes = new Hashtable();

    public ComActivator() throws IOException
    {
        PDUManagerImpl.startListening();
        // This listens on a free loopback port, where the Windows activator listens on port 135,
        // so a client has to be given getBinding().
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    /** The string binding (host[port]) that reaches this activator. */
    public String getBinding()
    {
        return listener.getInetAddress().getHostAddress() + "[" + listener.getLocalPort() + "]";
    }

    /** Registers the object that stands for a class. */
    public void register(String clsid, Object object)
    {
        classes.put(new Uuid(clsid), object);
    }

    public void close() throws IOException
    {
        listener.close();
    }

    public void run()
    {
        try
        {
            while (true)
            {
                Socket s = listener.accept();
                ServerConnection c = (ServerConnection) new SpiConnectionHandler().newConnection(
                    s.getOutputStream(), s.getInetAddress(), s.getPort());
                Thread reader = new Thread(new PDUManagerImpl(new Connection(c), s, null));
                reader.setDaemon(true);
                reader.start();
            }
        }
        catch (IOException e)
        {
            // closed
        }
    }

    /**
     * One client's connection, which the client also uses for the objects it activated here (the
     * runtime takes the activator's host for the objects' host): ServerConnection binds it and serves
     * the calls on objects and the OXID resolver's calls (ResolveOxid2, pings); opnum 0 without an
     * object is RemoteActivation.
     */
    private final class Connection implements PDUFeedable
    {
        private final ServerConnection connection;

        Connection(ServerConnection connection)
        {
            this.connection = connection;
        }

        public void newPDU(InputStream in) throws IOException
        {
            byte[] pdu = in.readAllBytes();
            boolean onObject = (pdu[3] & 0x80) != 0;
            int opnum = (pdu[22] & 0xFF) | (pdu[23] & 0xFF) << 8;
            if (PduHeader.getPacketType(pdu) != 0 || onObject || opnum != 0)
            {
                connection.newPDU(new ByteArrayInputStream(pdu));
                return;
            }
            NdrReader r = new NdrReader(true, new ByteArrayInputStream(pdu), null);
            r.skipBytes(24);
            r.setAligned(true);
            int contextId = (pdu[20] & 0xFF) | (pdu[21] & 0xFF) << 8;
            long callId = PduHeader.readCallId(pdu, true);
            try
            {
                connection.sendFragments(activate(r), callId, contextId, 0);
            }
            catch (RuntimeException e)
            {
                connection.sendResponse(new FaultReader(E_FAIL), callId, contextId);
            }
        }

        public void connectionClosed()
        {
        }
    }

    /** RemoteActivation: reads the ORPCTHIS, the CLSID and the first requested IID, and answers. */
    private NdrWriter activate(NdrReader in) throws IOException
    {
        for (int i = 0; i < 3; i++)
            in.readUnsignedInt(null, null);
        in.readUuid(null, null);
        in.readUnsignedInt(null, null);
        Uuid clsid = in.readUuid(null, null);
        for (int i = 0; i < 7; i++)
            in.readUnsignedInt(null, null);
        // Only the first requested IID is answered, while Windows RemoteActivation returns an
        // interface pointer and a result for each IID requested.
        Uuid iid = in.readUuid(null, null);
        Object object = classes.get(clsid);

        NdrWriter out = new NdrWriter(true, null);
        out.setAligned(true);
        out.writeLong(0, null, null);
        out.writeLong(0, null, null);
        out.writeHyper(ObjectExporter.getStartTime(), null, null);
        NetworkAddress bindings = PduDispatcher.getStringBindings();
        out.writeLong(1, null, null);
        out.writeLong(bindings.computeLength() - 2, null, null);
        bindings.write(out);
        out.writeUuid(ObjectExporter.getLocalUuid(), null);
        out.writeLong(NetworkAddress.AUTHN_WINNT, null, null);
        out.writeShort(5, null, null);
        out.writeShort(7, null, null);
        out.writeLong(object == null ? CLASS_NOT_REGISTERED : 0, null, null);
        if (object == null)
            return out;
        out.writeLong(1, null, null);
        out.writeLong(2, null, null);
        ObjectExporter.createObjRef(object, null, null).marshal(out, iid, false);
        out.writeLong(1, null, null);
        out.writeLong(0, null, null);
        return out;
    }
}
