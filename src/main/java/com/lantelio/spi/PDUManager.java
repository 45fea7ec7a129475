package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;

/** Sends and receives PDUs over sockets. */
public interface PDUManager
{
    void init(int port);

    String[] getLocalHostNames();

    int getLocalPort();

    void registerConnectionHandler(ConnectionHandler handler);

    /**
     * The returned stream writes to the new connection, and what comes back goes to feedable.
     */
    OutputStream openConnection(String host, int port, int connectionTimeout, int responseTimeout, PDUFeedable feedable)
        throws IOException;
}
