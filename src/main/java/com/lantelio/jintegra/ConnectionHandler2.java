package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A client connection to one server endpoint, and the pool of them. A connection binds (or alters
 * its context) to each interface it calls, sends request fragments, and collects the response
 * fragments that arrive for each call id.
 */
final class ConnectionHandler2 implements PDUFeedable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    /**
     * Every connection, shared by all callers; lookups lock on it.
     */
    private static final Vector pool = new Vector();
    /**
     * Maps the key of an address to the key of the endpoint its connections go to.
     */
    private static final Hashtable aliases = new Hashtable();
    /**
     * Gives each connection a distinct auth value from 1 upward; incremented only under the pool
     * lock.
     */
    private static long nextAuthValue = 1;

    boolean inUse;
    private final String key;
    private final AuthInfo authInfo;
    private final AuthProvider auth;
    private final OutputStream out;
    private final long authValue;
    private final Hashtable contextIds = new Hashtable();
    private final Hashtable responses = new Hashtable();
    private boolean bound;
    private boolean closed;
    private long assocGroupId;
    /**
     * Used until the bind reply gives the size the server accepts.
     */
    private int maxTransmitSize = 5840;

    private ConnectionHandler2(String key, String host, int port, AuthInfo authInfo) throws IOException
    {
        this.key = key;
        this.authInfo = authInfo;
        auth = AuthProvider.createAuth(authInfo);
        synchronized (pool)
        {
            authValue = nextAuthValue++;
        }
        out = new PDUManagerImpl().openConnection(host, port, -1, 0, this);
    }

    private static String keyOf(NetworkAddress address)
    {
        String key = address.getNetworkAddress();
        String alias = (String) aliases.get(key);
        // Resolves one step only. associate stores the already-resolved key, so an alias of an
        // alias still reaches the endpoint.
        return alias != null ? alias : key;
    }

    /** A connection to the address, bound to the interface when it is used; release it after the call. */
    static ConnectionHandler2 getConnection(NetworkAddress address, Uuid iid, AuthInfo authInfo) throws IOException
    {
        String key = keyOf(address);
        synchronized (pool)
        {
            for (Enumeration e = pool.elements(); e.hasMoreElements(); )
            {
                ConnectionHandler2 c = (ConnectionHandler2) e.nextElement();
                // Reuse needs the same endpoint and the very same AuthInfo object (identity, not
                // equals), and a connection that is free and open.
                if (!c.inUse && !c.closed && c.key.equals(key) && c.authInfo == authInfo)
                {
                    c.inUse = true;
                    return c;
                }
            }
        }
        // Opened outside the pool lock, so connecting does not block other lookups; two threads
        // may then each open one.
        ConnectionHandler2 c = new ConnectionHandler2(key, address.getHost(), address.getPort(), authInfo);
        c.inUse = true;
        pool.addElement(c);
        return c;
    }

    static void release(ConnectionHandler2 c)
    {
        // The connection stays open and can be handed out again.
        c.inUse = false;
    }

    /** Connections to the first address go to the endpoint of the second. */
    static void associate(NetworkAddress alias, NetworkAddress address)
    {
        aliases.put(alias.getNetworkAddress(), keyOf(address));
    }

    /** Binds the connection to the interface, or alters its context to it, unless that is done. */
    synchronized void selectInterface(Uuid iid) throws IOException
    {
        // Nothing to send when the association exists and the interface already has a context id.
        if (bound && contextIds.containsKey(iid))
        {
            return;
        }
        IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // The first call binds, with the auth provider; later ones alter the context of the same
        // association.
        BindPdu request = bound ? new AlterContextPdu(iid, 0, this) : new BindPdu(iid, 0, this, auth);
        NdrWriter w = newOutput();
        request.write(w);
        byte[] bytes = w.getBytes();
        // The lengths go into the header only once the whole PDU is written.
        PduHeader.writeLengths(bytes, bytes.length, request.getAuthLength(), true);
        Long callId = new Long(request.getCallId());
        send(bytes);
        // Only the first fragment of the reply is read.
        byte[] reply = (byte[]) receiveFragments(callId).firstElement();
        // Drops the reply so that responses does not keep it.
        callComplete(callId);
        NdrReader r = newInput(reply);
        PduHeader h = new PduHeader(r);
        int type = h.getPacketType();
        // A reply of another type than the one expected for a bind or an alter context fails the
        // call.
        if (type != header.getValue(bound ? 7 : 4))
        {
            throw new IOException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(type)));
        }
        RpcPdu ack = bound ? new RpcResponsePdu(r, h) : new RpcPdu(r, h, auth);
        if (!bound)
        {
            // Only the bind reply sets the transmit size and association group; alter context
            // replies leave them.
            maxTransmitSize = ack.getMaxXmitFrag();
            assocGroupId = ack.getAuthContextId();
            bound = true;
            // With real authentication the third leg follows the bind; no reply to it is awaited.
            if (!(auth instanceof NullAuth))
            {
                AuthRequestPdu auth3 = new AuthRequestPdu(auth, authValue);
                w = newOutput();
                w.setAligned(false);
                auth3.writeTo(w);
                bytes = w.getBytes();
                PduHeader.writeLengths(bytes, bytes.length, auth3.getEncodedLength(), true);
                send(bytes);
            }
        }
    }

    int getContextId(Uuid iid)
    {
        Integer id = (Integer) contextIds.get(iid);
        if (id == null)
        {
            // Ids go in order of first use, 0, 1, 2, … and are never given again.
            id = new Integer(contextIds.size());
            contextIds.put(iid, id);
        }
        return id.intValue();
    }

    long getAssocGroupId()
    {
        return assocGroupId;
    }

    /** The auth context id that this connection's verifiers carry. */
    long getAuthValue()
    {
        return authValue;
    }

    AuthProvider getAuthentication()
    {
        return auth;
    }

    int getMaxTransmitSize()
    {
        return maxTransmitSize;
    }

    long nextCallId()
    {
        return newOutput().nextCallId();
    }

    NdrWriter newOutput()
    {
        return new NdrWriter(true, NDRStream.defaultOut);
    }

    NdrReader newInput(byte[] pdu)
    {
        return new NdrReader(true, new ByteArrayInputStream(pdu), NDRStream.defaultOut);
    }

    NdrReader newResponseInput(byte[] body, boolean littleEndian)
    {
        return new NdrReader(littleEndian, new ByteArrayInputStream(body), NDRStream.defaultOut);
    }

    void send(byte[] pdu) throws IOException
    {
        // Locked on the stream, so the PDUs of concurrent calls do not interleave.
        synchronized (out)
        {
            out.write(pdu);
            out.flush();
        }
    }

    /** Waits for the fragments of the response to the call, up to the last one. */
    Vector receiveFragments(Long callId) throws IOException
    {
        // One deadline for all fragments; waking up does not extend it.
        long deadline = System.currentTimeMillis() + Environment.readTimeoutMillis();
        synchronized (responses)
        {
            while (true)
            {
                Vector fragments = (Vector) responses.get(callId);
                // Returns only once the last fragment is in; earlier wakeups loop.
                if (fragments != null && !fragments.isEmpty()
                    && PduHeader.isLastFragment((byte[]) fragments.lastElement()))
                {
                    return fragments;
                }
                long wait = deadline - System.currentTimeMillis();
                // On timeout, or when the connection closed, marks it closed so the pool no longer
                // hands it out, then throws.
                if (closed || wait <= 0)
                {
                    closed = true;
                    throw new IOException(Messages.translate(Messages.RPC_PROTOCOL_ERROR,
                        new Object[] {key, callId.toString(), Integer.toString(-1)}));
                }
                try
                {
                    responses.wait(wait);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait as an IOException.
                    throw new IOException(e.toString());
                }
            }
        }
    }

    /** Forgets the fragments of a call that is done (or that gets no response). */
    void callComplete(Long callId)
    {
        responses.remove(callId);
    }

    public void newPDU(InputStream in) throws IOException
    {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads the whole PDU; a read of 0 bytes also ends the loop.
        for (int n; (n = in.read(buffer)) > 0; )
        {
            pdu.write(buffer, 0, n);
        }
        byte[] bytes = pdu.toByteArray();
        // Fragments are filed by call id and may arrive before anyone waits for them.
        Long callId = new Long(PduHeader.readCallId(bytes, true));
        synchronized (responses)
        {
            Vector fragments = (Vector) responses.get(callId);
            if (fragments == null)
            {
                fragments = new Vector();
                responses.put(callId, fragments);
            }
            fragments.addElement(bytes);
            // Wakes every waiter; each checks its own call id.
            responses.notifyAll();
        }
    }

    public void connectionClosed()
    {
        // Waiters are woken and then throw, since closed is set.
        pool.removeElement(this);
        synchronized (responses)
        {
            closed = true;
            responses.notifyAll();
        }
    }
}
