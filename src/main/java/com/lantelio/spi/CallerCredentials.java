package com.lantelio.spi;

/** Who made the current call. */
public interface CallerCredentials
{
    /**
     * Together with getCallerUser, this names who made the call.
     */
    String getCallerDomain();

    String getCallerUser();

    boolean isCallerAuthenticated();
}
