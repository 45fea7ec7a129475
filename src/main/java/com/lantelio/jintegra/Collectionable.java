package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A handler that serves a Java object as a COM collection: it says whether it can handle the
 * object, and then enumerates its elements for _NewEnum.
 */
interface Collectionable {

    /**
     * The handler that answers true for an object is the one that serves it.
     */
    boolean canHandle(Object obj);

    Enumeration _NewEnum();
}
