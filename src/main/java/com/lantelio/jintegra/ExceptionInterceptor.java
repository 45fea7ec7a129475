package com.lantelio.jintegra;

/**
 * Supplies the AutomationException that a COM client gets for a Java exception
 * (see AutomationException.setExceptionInterceptor). Returning null keeps the default handling.
 */
public interface ExceptionInterceptor
{
    /**
     * Called with the Java throwable; a non-null result replaces the default AutomationException.
     */
    AutomationException handleException(Throwable t);
}
