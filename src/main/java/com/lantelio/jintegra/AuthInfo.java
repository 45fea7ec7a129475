package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The NTLM credentials a client authenticates with, and the credentials of the caller that the
 * current thread serves.
 */
public class AuthInfo
{
    /**
     * One slot per thread, so each served call sees the credentials of its own caller.
     */
    private static final ThreadLocal current = new ThreadLocal();
    private static AuthInfo defaultAuthInfo;

    private String domain;
    private String user;
    private byte[] ntHash;
    private byte[] lmHash;
    private int flags;

    /** The credentials of a user of a domain; the password is kept as its NT hash (MD4 of its UTF-16LE bytes). */
    public AuthInfo(String domain, String user, String password)
    {
        this.domain = domain;
        this.user = user;
        // For example "ab" gives the four bytes 61 00 62 00.
        byte[] unicode = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(unicode, 0, unicode.length);
        // An MD4 digest is 16 bytes.
        ntHash = new byte[16];
        md4.doFinal(ntHash, 0);
    }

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
            // Upper-cased host name, or "" when the local host cannot be looked up.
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
