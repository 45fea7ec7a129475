package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import java.net.InetAddress;

/**
 * The NTLM credentials a client authenticates with, and the credentials of the caller that the
 * current thread serves.
 */
public class AuthInfo
{
    private static final ThreadLocal<CallerCredentials> current = new ThreadLocal<>();
    private static AuthInfo defaultAuthInfo;

    private String domain;
    private String user;
    private byte[] ntHash;
    private byte[] lmHash;
    private int flags;

    String getDomain()
    {
        return domain;
    }

    String getUser()
    {
        return user;
    }

    byte[] getNtHash()
    {
        return ntHash;
    }

    byte[] getLmHash()
    {
        return lmHash;
    }

    int getFlags()
    {
        return flags;
    }

    static AuthInfo getDefault()
    {
        return defaultAuthInfo;
    }

    /** RPC_C_AUTHN_LEVEL_CONNECT. */
    static int getDefaultAuthLevel()
    {
        return 2;
    }

    static String getWorkstation()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName().toUpperCase();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    static void setCurrent(CallerCredentials credentials)
    {
        current.set(credentials);
    }
}
