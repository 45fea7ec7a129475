package com.lantelio.jintegra;

import java.io.IOException;

/**
 * No authentication: nothing is sent or read.
 */
final class NullAuth extends AuthProvider
{
    void sendCredentials(NdrWriter writer) throws IOException
    {
    }

    void receiveCredentials(NdrReader reader) throws IOException
    {
    }

    void sendHandshake(NdrWriter writer) throws IOException
    {
    }

    /**
     * Nothing is held, so nothing is released.
     */
    void release()
    {
    }
}
