/*
 * Holds a fixed set of interface and class identifiers as Uuid constants, each built once in the
 * static initializer from a string passed through the local decode helper. The same initializer
 * fills uuidsToNames, which describe uses to turn an identifier into a readable name. It also
 * fills iidsWeDontSupport, which isUnsupported searches. Both collections are public, static and
 * non-final, so entries added or replaced elsewhere change what describe and isUnsupported return.
 * The class also carries three timing constants.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

class InterfaceRegistry {
    /**
     * Each of these final fields gets its single assignment in the static block below, as static
     * final fields without an initializer require.
     */
    public static final Uuid IID_IPERSIST_PROPERTY_BAG;
    public static final Uuid IID_IPERSIST_STREAM_INIT;
    public static final Uuid IID_IPROVIDE_CLASS_INFO;
    public static final Uuid IID_IDISPATCH;
    public static final Uuid IID_IDISPATCH_EX;
    public static final Uuid IID_IUNKNOWN;
    public static final Uuid IID_ISUPPORT_ERROR_INFO;
    // Connection point container and Connection point
    public static final Uuid IID_ICONNECTION_POINT_CONTAINER;
    public static final Uuid IID_ICONNECTION_POINT;
    public static final Uuid IID_IENUM_CONNECTIONS;
    public static final Uuid IID_ITYPE_INFO;
    // Indicates a Visual Basic collection
    public static final Uuid IID_VB_COLLECTION;
    public static final Uuid IID_IENUM_VARIANT;
    public static final Uuid IID_IGET_CONTEXT_PROPERTIES;
    public static final Uuid IID_IOBJECT_CONTEXT;
    public static final Uuid IID_IENUM_NAMES;
    public static final Uuid IID_ISECURITY_PROPERTY;
    public static final Uuid IID_IOBJECT_CONTEXT_ACTIVITY;
    public static final Uuid IID_IOBJECT_CONTROL;
    public static final Uuid IID_IMTS_EVENTS;
    public static final Uuid IID_IMTS_EVENT_INFO;
    public static final Uuid IID_IEVENT_MONIKER;
    public static final Uuid IID_IMTS_LOCATER;
    public static final Uuid IID_IOXID_RESOLVER;
    public static final Uuid IID_IREMOTE_ACTIVATION;
    public static final Uuid ACTIVATOR_IPID;
    public static final Uuid IID_IREM_UNKNOWN;
    /**
     * Has no entry in uuidsToNames, so describe returns its toString form. The same holds for
     * NULL_UUID, the record and error handler IDs, IID_IREM_UNKNOWN, IID_ISOMETHING,
     * IID_IOXID_RESOLVER, IID_IREMOTE_ACTIVATION and ACTIVATOR_IPID.
     */
    public static final Uuid ERR_UUID1;
    public static final Uuid ERR_UUID2;
    public static final Uuid ERR_UUID3;
    public static final Uuid NULL_UUID;
    public static final Uuid RECORD_HANDLER_CLSID;
    public static final Uuid RECORD_HANDLER_CLSID2;
    public static final Uuid ERROR_HANDLER_CLSID;
    public static final Uuid IID_ISOMETHING;

    // Interfaces which we have decided not to support
    public static Vector iidsWeDontSupport = new Vector();
    // Table of IIDs to interface names
    public static Hashtable uuidsToNames;

    static {
        // Static initializers run in source order, so iidsWeDontSupport already holds an empty
        // Vector when this block starts. uuidsToNames stays null until the table is created
        // further down.
        IID_IPERSIST_PROPERTY_BAG = new Uuid(InterfaceRegistry.decode(""));
        IID_IPERSIST_STREAM_INIT = new Uuid(InterfaceRegistry.decode(""));
        IID_IPROVIDE_CLASS_INFO = new Uuid(InterfaceRegistry.decode(""));
        IID_IDISPATCH = new Uuid(InterfaceRegistry.decode(""));
        IID_IDISPATCH_EX = new Uuid(InterfaceRegistry.decode(""));
        IID_IUNKNOWN = new Uuid(InterfaceRegistry.decode(""));
        IID_ISUPPORT_ERROR_INFO = new Uuid(InterfaceRegistry.decode(""));
        NULL_UUID = new Uuid(InterfaceRegistry.decode(""));
        ERR_UUID1 = new Uuid(InterfaceRegistry.decode(""));
        ERR_UUID2 = new Uuid(InterfaceRegistry.decode(""));
        ERR_UUID3 = new Uuid(InterfaceRegistry.decode(""));
        IID_ICONNECTION_POINT_CONTAINER = new Uuid(InterfaceRegistry.decode(""));
        IID_ICONNECTION_POINT = new Uuid(InterfaceRegistry.decode(""));
        IID_IENUM_CONNECTIONS = new Uuid(InterfaceRegistry.decode(""));
        IID_ITYPE_INFO = new Uuid(InterfaceRegistry.decode(""));
        IID_IREM_UNKNOWN = new Uuid(InterfaceRegistry.decode(""));
        IID_VB_COLLECTION = new Uuid(InterfaceRegistry.decode(""));
        IID_IENUM_VARIANT = new Uuid(InterfaceRegistry.decode(""));
        IID_ISOMETHING = new Uuid(InterfaceRegistry.decode(""));
        IID_IOXID_RESOLVER = new Uuid(InterfaceRegistry.decode(""));
        IID_IREMOTE_ACTIVATION = new Uuid(InterfaceRegistry.decode(""));
        ACTIVATOR_IPID = new Uuid(InterfaceRegistry.decode(""));
        IID_IOBJECT_CONTEXT = new Uuid(InterfaceRegistry.decode(""));
        IID_IGET_CONTEXT_PROPERTIES = new Uuid(InterfaceRegistry.decode(""));
        RECORD_HANDLER_CLSID = new Uuid(InterfaceRegistry.decode(""));
        RECORD_HANDLER_CLSID2 = new Uuid(InterfaceRegistry.decode(""));
        IID_IENUM_NAMES = new Uuid(InterfaceRegistry.decode(""));
        IID_ISECURITY_PROPERTY = new Uuid(InterfaceRegistry.decode(""));
        IID_IOBJECT_CONTEXT_ACTIVITY = new Uuid(InterfaceRegistry.decode(""));
        IID_IOBJECT_CONTROL = new Uuid(InterfaceRegistry.decode(""));
        IID_IMTS_EVENTS = new Uuid(InterfaceRegistry.decode(""));
        IID_IMTS_EVENT_INFO = new Uuid(InterfaceRegistry.decode(""));
        ERROR_HANDLER_CLSID = new Uuid(InterfaceRegistry.decode(""));
        IID_IEVENT_MONIKER = new Uuid(InterfaceRegistry.decode(""));
        IID_IMTS_LOCATER = new Uuid(InterfaceRegistry.decode(""));
        // Initialize a table to turn UUIDs into readable typenames
        uuidsToNames = new Hashtable();

        // Add IDispatch to the table
        uuidsToNames.put(IID_IDISPATCH, InterfaceRegistry.decode(""));
        // Lookups in this table go through Uuid's equals and hashCode, so describe finds an entry
        // for a freshly built Uuid only if those methods compare by value.
        uuidsToNames.put(IID_IDISPATCH_EX, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IUNKNOWN, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_ICONNECTION_POINT, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, InterfaceRegistry.decode(""));
        // Same key as the line before; Hashtable.put replaces the existing value, so the table
        // keeps one entry for IID_IENUM_CONNECTIONS.
        uuidsToNames.put(IID_IENUM_CONNECTIONS, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_ITYPE_INFO, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_VB_COLLECTION, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IENUM_VARIANT, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IENUM_NAMES, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_ISECURITY_PROPERTY, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IOBJECT_CONTROL, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IMTS_EVENTS, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IMTS_EVENT_INFO, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IEVENT_MONIKER, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IMTS_LOCATER, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, InterfaceRegistry.decode(""));
        uuidsToNames.put(IID_IPERSIST_STREAM_INIT, InterfaceRegistry.decode(""));
        // Interfaces which we have decided not to support
        iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
        // Together with the line above, the list receives four entries. Each of them also has a
        // name in uuidsToNames, so describe gives readable text for them.
        iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
        iidsWeDontSupport.addElement(IID_IDISPATCH_EX);
        iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
    }

    /**
     * Parses the text into a Uuid and delegates; any format rules or errors for the text come from
     * the Uuid constructor.
     */
    static String describe(String s) {
        return describe(new Uuid(s));
    }

    /**
     * Looks the identifier up by hash and falls back to uuid.toString() on a miss, so unknown IDs
     * still yield text. A null argument makes Hashtable.get throw NullPointerException.
     */
    static String describe(Uuid uuid) {
        final Object obj = InterfaceRegistry.uuidsToNames.get(uuid);
        return (obj == null) ? uuid.toString() : obj.toString();
    }

    /**
     * Vector.contains scans the list with equals, so the result is true only for an identifier
     * equal to one added in the static block or added later by other code.
     */
    static boolean isUnsupported(final Uuid uuid) {
        return InterfaceRegistry.iidsWeDontSupport.contains(uuid);
    }

    // Decodes an obfuscated string literal
    private static String decode(final String s) {
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 39;
                    break;
                }
                case 1: {
                    n2 = 29;
                    break;
                }
                case 2: {
                    n2 = 45;
                    break;
                }
                case 3: {
                    n2 = 13;
                    break;
                }
                default: {
                    n2 = 13;
                    break;
                }
            }
            array[n] = (char) (c ^ n2);
        }
        return new String(charArray);
    }

    /**
     * 120000 ms is 2 minutes.
     */
    public static final long PONG_SLEEP_INTERVAL_MILLIS = 120000L;
    public static final int ORPHAN_TIMEOUT_MINUTES = 6;
    /**
     * Matches ORPHAN_TIMEOUT_MINUTES in milliseconds: 6 × 60 × 1000 = 360000. The two are separate
     * literals, so changing one leaves the other as is.
     */
    public static final long ORPHAN_TIMEOUT_MILLIS = 360000L;
}
