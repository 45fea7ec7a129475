package com.lantelio.jintegra;

import java.net.InetAddress;
import java.security.SecureRandom;

/**
 * The server's side of an NTLM logon: the challenge sent to the client in the bind acknowledgement,
 * and the check of the client's response to it, which the Windows domain makes (NtlmVerifier).
 */
final class NTLMAuthenticate
{
    private static final SecureRandom random = new SecureRandom();

    private final byte[] challenge = new byte[8];

    /**
     * @param credentials the server's account at the domain, from the settings
     */
    NTLMAuthenticate(String credentials)
    {
        // Each instance, and so each logon, gets its own random challenge.
        random.nextBytes(challenge);
    }

    /** The 8-byte server challenge. */
    byte[] negotiate()
    {
        // The array itself is returned. authenticate checks the response against these same bytes,
        // so they must not be changed.
        return challenge;
    }

    String getServerName() throws Exception
    {
        // Throws when the local host name cannot be resolved.
        return InetAddress.getLocalHost().getHostName().toUpperCase();
    }

    /** Whether the domain accepts the responses of the user to this challenge. */
    boolean authenticate(String domain, String user, byte[] ntResponse, byte[] lmResponse)
    {
        return NtlmVerifier.logon(user, challenge, ntResponse);
    }

    void release()
    {
    }
}
