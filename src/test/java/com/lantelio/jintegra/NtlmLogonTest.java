package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lantelio.spi.PDUFeedable;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An NTLM logon from the runtime's client (PureAuth with AuthInfo's hash) to its server
 * (ServerConnection, NTLMAuthenticate, the stand-in domain controller NtlmVerifier): the server's
 * connection listener is told who the caller is and whether the response held, and refuses callers
 * whose response did not. The test does what emptied names keep the program from doing: it accepts
 * the connections (the runtime's listener stays shut behind its licence check) and gives the server's
 * NTLM setting.
 */
class NtlmLogonTest
{
    private static ServerSocket listener;
    private static NetworkAddress address;
    private static Field setting;
    private static final Vector seen = new Vector();

    private static final ConnectionListener admitsAuthenticated = new ConnectionListener()
    {
        public boolean newConnection(InetAddress remote, String domain, String user, boolean authenticated)
        {
            seen.addElement(domain + " " + user + " " + authenticated);
            return authenticated;
        }

        public void connectionClosed(InetAddress remote)
        {
        }
    };

    /** Feeds every PDU to ServerConnection; a request refused there, or not served, gets a fault. */
    static final class Server implements PDUFeedable
    {
        private final ServerConnection connection;

        Server(ServerConnection connection)
        {
            this.connection = connection;
        }

        public void newPDU(InputStream in) throws IOException
        {
            byte[] pdu = in.readAllBytes();
            try
            {
                connection.newPDU(new ByteArrayInputStream(pdu));
            }
            catch (Throwable e)
            {
                if (e instanceof IOException)
                    seen.addElement("refused");
                connection.sendResponse(new FaultReader(0x80070005L), PduHeader.readCallId(pdu, true), 0);
            }
        }

        public void connectionClosed()
        {
        }
    }

    @BeforeAll
    static void listen() throws Exception
    {
        setting = RpcPdu.class.getDeclaredField("ntlmUser");
        setting.setAccessible(true);
        setting.set(null, "SERVER");
        NtlmVerifier.addAccount("alice", "right");
        ServerConnection.addListener(admitsAuthenticated);
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try
            {
                while (true)
                {
                    Socket s = listener.accept();
                    ServerConnection c = (ServerConnection) new SpiConnectionHandler().newConnection(
                        s.getOutputStream(), s.getInetAddress(), s.getPort());
                    Thread reader = new Thread(new PDUManagerImpl(new Server(c), s, null));
                    reader.setDaemon(true);
                    reader.start();
                }
            }
            catch (Exception e)
            {
            }
        });
        t.setDaemon(true);
        t.start();
        address = new NetworkAddress();
        address.addStringBinding(NetworkAddress.TOWER_NCACN_IP_TCP,
            listener.getInetAddress().getHostAddress() + "[" + listener.getLocalPort() + "]");
    }

    @AfterAll
    static void close() throws Exception
    {
        ServerConnection.removeListener(admitsAuthenticated);
        setting.set(null, null);
        listener.close();
    }

    /** Binds with the credentials (bind, challenge, auth3), then sends a request to the resolver. */
    private static void call(AuthInfo auth) throws Exception
    {
        Uuid iid = new Uuid();
        ConnectionHandler2 c = ConnectionHandler2.getConnection(address, iid, auth);
        try
        {
            new Request(3, new byte[4], "", null).invoke(c, null, 0L, iid);
        }
        catch (IOException e)
        {
            // a refused caller's request, or one that the licence gate keeps from the resolver, fails
        }
        finally
        {
            ConnectionHandler2.release(c);
        }
    }

    @Test
    void theServerSeesTheCallerAndRefusesAWrongPassword() throws Exception
    {
        call(new AuthInfo("DOMAIN", "alice", "right"));
        call(new AuthInfo("DOMAIN", "alice", "wrong"));
        call(null);
        assertEquals(Arrays.asList("DOMAIN alice true", "DOMAIN alice false", "refused", "null null false", "refused"), seen);
    }
}
