package com.lantelio.jintegra;

import java.net.InetAddress;

/**
 * Is told of the connections to exported objects: it may refuse a new one.
 */
public interface ConnectionListener
{
    /**
     * Returning false refuses the connection.
     */
    boolean newConnection(InetAddress remoteAddress, String domain, String user, boolean authenticated);

    void connectionClosed(InetAddress remoteAddress);
}
