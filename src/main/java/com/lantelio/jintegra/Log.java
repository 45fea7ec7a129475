package com.lantelio.jintegra;

import java.io.PrintStream;

/**
 * The runtime's log. A message is written to standard error when its level is at most the log level
 * <code>r</code>: 1 errors and warnings, 2 information, 3 tracing. Level 0 writes nothing.
 */
public final class Log
{
    /**
     * Read on every call, so a change takes effect at once. 0 silences everything.
     */
    public static int r = Environment.getLogLevel();

    /**
     * Captured when the class loads, so a later System.setErr does not redirect the log.
     */
    private static final PrintStream out = System.err;

    private Log()
    {
    }

    public static void log(int level, String message)
    {
        // With r at 2, errors, warnings and information are written and tracing is dropped.
        if (level <= r)
        {
            out.println(message);
        }
    }

    public static void log(String message)
    {
        log(1, message);
    }

    public static void error(String message)
    {
        log(1, message);
    }

    public static void logError(String message)
    {
        log(1, message);
    }

    public static void warn(String message)
    {
        log(1, message);
    }

    public static void warning(String message)
    {
        log(1, message);
    }

    public static void logWarning(String message)
    {
        log(1, message);
    }

    public static void info(String message)
    {
        log(2, message);
    }

    public static void logMessage(String message)
    {
        log(2, message);
    }

    public static void logDebug(String message)
    {
        log(3, message);
    }

    public static void trace(String message)
    {
        log(3, message);
    }

    public static void printStackTrace(Throwable t)
    {
        if (r >= 1)
        {
            t.printStackTrace(out);
        }
    }

    public static void flush()
    {
        out.flush();
    }
}
