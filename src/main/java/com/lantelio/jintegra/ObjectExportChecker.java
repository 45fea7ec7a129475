package com.lantelio.jintegra;

/**
 * Decides whether a Java object may be exported to COM clients (see ObjectExporter.setExportChecker).
 */
public interface ObjectExportChecker
{
    /**
     * Called with the object about to be exported; false means it is not exported.
     */
    boolean exportAllowed(Object o);
}
