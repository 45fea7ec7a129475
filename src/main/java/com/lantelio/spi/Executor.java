package com.lantelio.spi;

/** Runs work on pooled threads. */
public interface Executor
{
    boolean executeOnce(Executable task, Object context, CallerCredentials credentials);

    /**
     * The period is in milliseconds, the same unit as setIdleThreadTimeout.
     */
    void executeRepeatedly(Executable task, long periodMillis);

    void setIdleThreadTimeout(long millis);

    Object getCurrentThreadContext();
}
