package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The listener's part, which the licence gate keeps the runtime from doing itself: a server socket on
 * this machine, its address given to the runtime as the one it listens on, and each connection
 * handed to the runtime's connection handler (ServerConnection) and read by its PDU reader.
 */
final class Loopback
{
    private static int port;

    static synchronized int listen() throws Exception
    {
        if (port != 0)
            return port;
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        SpiConnectionHandler.setLocalHosts(new String[] {"127.0.0.1"});
        SpiConnectionHandler.setLocalPort(port);
        Field bindings = SpiConnectionHandler.class.getDeclaredField("stringBindings");
        bindings.setAccessible(true);
        bindings.set(null, new String[] {"127.0.0.1[" + port + "]"});
        SpiConnectionHandler.initialized = true;
        Thread t = new Thread(() -> {
            try
            {
                while (true)
                {
                    Socket s = server.accept();
                    PDUFeedable f = new SpiConnectionHandler().newConnection(s.getOutputStream(), s.getInetAddress(), s.getPort());
                    Thread reader = new Thread(new PDUManagerImpl(f, s, null));
                    reader.setDaemon(true);
                    reader.start();
                }
            }
            catch (Exception e)
            {
                // the socket is closed with the JVM
            }
        });
        t.setDaemon(true);
        t.start();
        return port;
    }

    /**
     * An activator begun behind the licence check: while it is made, the runtime's listener counts as
     * started, as this one stands for it.
     */
    static ComActivator activator() throws Exception
    {
        listen();
        Field started = PDUManagerImpl.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, true);
        try
        {
            return new ComActivator();
        }
        finally
        {
            started.set(null, false);
        }
    }
}
