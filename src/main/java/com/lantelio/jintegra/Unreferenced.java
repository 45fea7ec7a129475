package com.lantelio.jintegra;

/**
 * Told when an exported Java object is no longer referenced by any COM client
 * (see Cleaner.addUnreferencedListener).
 */
public interface Unreferenced
{
    /**
     * Gets the exported object that has lost its last COM client.
     */
    void objectUnreferenced(Object o);
}
