package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

/**
 * Who made a call, as the NTLM authenticate message of its connection named it, and whether the
 * response in that message was verified.
 */
final class CallerCredentialsImpl implements CallerCredentials
{
    private final String domain;
    private final String user;
    /**
     * When false, the domain and user are only what the message claimed.
     */
    private final boolean authenticated;

    CallerCredentialsImpl(String domain, String user, boolean authenticated)
    {
        this.domain = domain;
        this.user = user;
        this.authenticated = authenticated;
    }

    public String getCallerDomain()
    {
        return domain;
    }

    public String getCallerUser()
    {
        return user;
    }

    public boolean isCallerAuthenticated()
    {
        return authenticated;
    }
}
