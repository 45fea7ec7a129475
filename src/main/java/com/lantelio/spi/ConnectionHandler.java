package com.lantelio.spi;

import java.io.OutputStream;
import java.net.InetAddress;

/** Is told of each accepted connection, and gives what takes its PDUs. */
public interface ConnectionHandler
{
    /**
     * Each call returns its own PDUFeedable, which then takes every PDU of this one connection;
     * out writes back on it.
     */
    PDUFeedable newConnection(OutputStream out, InetAddress remoteAddress, int remotePort);
}
