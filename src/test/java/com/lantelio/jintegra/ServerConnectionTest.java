package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrotor.license.LicenseException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client connection and Rpc against ServerConnection and the OXID resolver over a loopback
 * socket (Loopback does the listener's part, which the licence gate keeps shut).
 */
class ServerConnectionTest
{
    private static NetworkAddress address;

    @BeforeAll
    static void listen() throws Exception
    {
        address = new NetworkAddress();
        address.addStringBinding(NetworkAddress.TOWER_NCACN_IP_TCP, "127.0.0.1[" + Loopback.listen() + "]");
    }

    @Test
    void aConnectionBindsThenAltersItsContextForAnotherInterface() throws Exception
    {
        Uuid first = new Uuid();
        Uuid second = new Uuid();
        ConnectionHandler2 c = ConnectionHandler2.getConnection(address, first, null);
        try
        {
            c.selectInterface(first);
            assertEquals(5840, c.getMaxTransmitSize());
            c.selectInterface(second);
            assertEquals(c.getContextId(first) + 1, c.getContextId(second));
        }
        finally
        {
            ConnectionHandler2.release(c);
        }
    }

    @Test
    void aFragmentedResolveOxid2IsReassembledAndAnswered() throws Exception
    {
        // 4000 requested protocol sequences make a stub of 8000 bytes: two request fragments
        PingRequest ping = new PingRequest(ObjectExporter.getStartTime())
        {
            void writeBody(NdrWriter stream) throws IOException
            {
                stream.writeHyper(sequenceNumber, null, null);
                stream.writeShort(4000, null, null);
                stream.writeLong(4000, null, null);
                for (int i = 0; i < 4000; i++)
                {
                    stream.writeShort(7, null, null);
                }
            }
        };
        ping.invoke(ConnectionHandler2.getConnection(address, ErrorUuids.IID_IOXID_RESOLVER, null), null, 0L,
            ErrorUuids.IID_IOXID_RESOLVER);
        assertEquals("127.0.0.1", ping.getDualStringArray().getHost());
        assertEquals(address.getPort(), ping.getDualStringArray().getPort());
        assertEquals(ObjectExporter.getLocalUuid(), ping.getIpid());
    }

    @Test
    void aSignedResponseIsCutIntoFragmentsWithinTheNegotiatedSize() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ServerConnection c = new ServerConnection(out, null, 0, InetAddress.getLoopbackAddress(), 0);
        Field max = ServerConnection.class.getDeclaredField("maxFragmentSize");
        max.setAccessible(true);
        max.setInt(c, 5840);
        NdrWriter body = new NdrWriter(true, null);
        body.writeBytes(new byte[6000], 0, 6000, null);
        c.sendFragments(body, 1L, 0, 1L);
        byte[] pdus = out.toByteArray();
        int fragments = 0;
        for (int at = 0; at < pdus.length; fragments++)
        {
            int length = PduHeader.readFragLength(Arrays.copyOfRange(pdus, at, pdus.length), true);
            assertTrue(length <= 5840, "fragment of " + length + " bytes");
            at += length;
        }
        assertEquals(2, fragments);
    }

    @Test
    void aComplexPingCreatesAPingSetAndGivesItsId() throws Exception
    {
        Vector oids = new Vector();
        oids.addElement(new Long(5L));
        oids.addElement(new Long(-6L));
        RefChangeRequest ping = new RefChangeRequest(oids, new Vector(), 0L, 0);
        ping.invoke(ConnectionHandler2.getConnection(address, ErrorUuids.IID_IOXID_RESOLVER, null), null, 0L,
            ErrorUuids.IID_IOXID_RESOLVER);
        assertNotEquals(0L, ping.getCookie());
        assertEquals(0L, ping.token);
    }

    @Test
    void aFaultPduBecomesAnAutomationException()
    {
        Request unknown = new Request(9, new byte[4], "", null);
        AutomationException e = assertThrows(AutomationException.class, () -> unknown.invoke(
            ConnectionHandler2.getConnection(address, ErrorUuids.IID_IOXID_RESOLVER, null), null, 0L,
            ErrorUuids.IID_IOXID_RESOLVER));
        assertEquals(0x6d1L, e.getCode());
    }

    @Test
    void theRuntimeStartsItsOwnListenerWhichRefusesWithNoLicenceLoaded()
    {
        // Loopback took the listener's part; the runtime's own start creates its PDU manager
        SpiConnectionHandler.initialized = false;
        assertThrows(LicenseException.class, () -> SpiConnectionHandler.init(-1));
    }
}
