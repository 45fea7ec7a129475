/*
 * Holds the shared UUID constants for DCOM interfaces, remote activation, MTS and persistence,
 * plus timing constants, and maps some of the UUIDs to display names. Every UUID and every name is
 * built at class load from a string passed through decodeString. The field initializers and the
 * two static blocks run in textual order, so every UUID exists before uuidsToNames and
 * iidsWeDontSupport are filled. nameOf answers from uuidsToNames and falls back to the UUID's own
 * text. isUnsupported checks membership in iidsWeDontSupport.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

/**
* For internal use only.  A collection of useful static UUID constants.
*/
class ErrorUuids {
    /**
     * Evaluates to 120000 ms; the product is computed in int and then widened to long.
     */
    static public final long PONG_SLEEP_INTERVAL_MILLIS =
        2 * 60 * 1000; // 2 minutes

    /**
     * ORPHAN_TIMEOUT_MILLIS is derived from this minute count as 6 * 60 * 1000 = 360000 ms, so
     * changing it changes both values.
     */
    static public final int ORPHAN_TIMEOUT_MINUTES = 6;

    // 6 minutes
    static public final long ORPHAN_TIMEOUT_MILLIS = ORPHAN_TIMEOUT_MINUTES * ((60 * 1000));

    // DCOM interface UUIDs
    static public final Uuid IID_IDISPATCH =
        new Uuid(decodeString(""));
    
    static public final Uuid IID_IDISPATCH_EX =
        new Uuid(decodeString(""));
    
    static public final Uuid IID_IUNKNOWN =
        new Uuid(decodeString(""));

    static public final Uuid ERROR_HANDLER_CLSID =
        new Uuid(decodeString(""));

    static public final Uuid RECORD_HANDLER_CLSID =
        new Uuid(decodeString(""));
    static public final Uuid RECORD_HANDLER_CLSID2 = 
        new Uuid(decodeString(""));
    
    static public final Uuid NULL_UUID =
        new Uuid(decodeString(""));

    static public final Uuid ERR_UUID1 =
        new Uuid(decodeString(""));
    static public final Uuid ERR_UUID2 =
        new Uuid(decodeString(""));
    static public final Uuid ERR_UUID3 =
        new Uuid(decodeString(""));
        
    static public final Uuid IID_IREM_UNKNOWN =
		new Uuid(decodeString(""));	
    
    static public final Uuid IID_ISUPPORT_ERROR_INFO =
    new Uuid(decodeString(""));
    
    static public final Uuid IID_IPROVIDE_CLASS_INFO =
    new Uuid(decodeString(""));
    
    static public final Uuid IID_ICONNECTION_POINT_CONTAINER =
    new Uuid(decodeString(""));
    
    static public final Uuid IID_ICONNECTION_POINT =
    new Uuid(decodeString(""));
    
    static public final Uuid IID_IENUM_CONNECTIONS = 
    new Uuid(decodeString(""));
    
    static public final Uuid IID_ITYPE_INFO =
    new Uuid(decodeString(""));

    static public final Uuid IID_ISOMETHING =
    new Uuid(decodeString(""));
    static public final Uuid IID_VB_COLLECTION =
    new Uuid(decodeString(""));
    static public final Uuid IID_IENUM_VARIANT =
    new Uuid(decodeString(""));
    static public final Uuid IID_IOXID_RESOLVER =
    new Uuid(decodeString(""));

    // DCOM Remote Activation UUIDs
    static public final Uuid IID_IREMOTE_ACTIVATION = new Uuid(decodeString(""));
    static public final Uuid ACTIVATOR_IPID = new Uuid(decodeString(""));
    
    // MTS interface UUIDs
    static public final Uuid IID_IOBJECT_CONTEXT = 
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IGET_CONTEXT_PROPERTIES =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IENUM_NAMES =
    new Uuid(decodeString(""));
    
    static public final Uuid IID_ISECURITY_PROPERTY =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IOBJECT_CONTROL =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IOBJECT_CONTEXT_ACTIVITY =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IMTS_EVENTS =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IMTS_EVENT_INFO =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IEVENT_MONIKER =
		new Uuid(decodeString(""));
    
    static public final Uuid IID_IMTS_LOCATER =
		new Uuid(decodeString(""));
    
    // Persist interfaces 
    static public final Uuid IID_IPERSIST_PROPERTY_BAG = 
    new Uuid(decodeString(""));
    
    static public final Uuid IID_IPERSIST_STREAM_INIT = 
    new Uuid(decodeString(""));
	
    /**
    * Return the known interface name for a UUID string, or the UUID itself.
    */ 
    static String nameOf(String t) {
        // Parses the text through the Uuid constructor first, so any parsing rule or failure of
        // that constructor applies before the lookup.
        return nameOf(new Uuid(t));
    }
    
    /**
    * Return the known interface name for a UUID, or the UUID itself.
    */ 
    static String nameOf(Uuid u) {
        // Hashtable.get throws NullPointerException for a null key, so u must not be null; a key
        // matches through Uuid's equals and hashCode.
        Object result = uuidsToNames.get(u);
        // Constants never put into uuidsToNames, such as NULL_UUID or the ERR_UUID fields, come
        // back as u.toString().
        return (result == null) ? u.toString() : result.toString();
    }
    /**
    * Determine whether an interface is one of those that are not supported.
    */ 
    static boolean isUnsupported(Uuid u) {
        // Vector.contains compares with equals in a linear scan over the four entries added in the
        // static block below.
        return iidsWeDontSupport.contains(u);
    }
    
    // Key interface names only
    public static Hashtable uuidsToNames = new Hashtable();
    static {
        // Each display name is produced by decodeString at class load; because the map is a public
        // static field, entries that other code adds or replaces also show up in nameOf.
        uuidsToNames.put(IID_IDISPATCH, decodeString(""));
        uuidsToNames.put(IID_IDISPATCH_EX, decodeString(""));
        uuidsToNames.put(IID_IUNKNOWN, decodeString(""));
        uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, decodeString(""));
        uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, decodeString(""));
        uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, decodeString(""));
        uuidsToNames.put(IID_ICONNECTION_POINT, decodeString(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, decodeString(""));
        uuidsToNames.put(IID_IENUM_CONNECTIONS, decodeString(""));
        uuidsToNames.put(IID_ITYPE_INFO, decodeString(""));
        uuidsToNames.put(IID_VB_COLLECTION, decodeString(""));
        uuidsToNames.put(IID_IENUM_VARIANT, decodeString(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT, decodeString(""));
        uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, decodeString(""));
        uuidsToNames.put(IID_IENUM_NAMES, decodeString(""));
        uuidsToNames.put(IID_ISECURITY_PROPERTY, decodeString(""));
        uuidsToNames.put(IID_IOBJECT_CONTROL, decodeString(""));
        uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, decodeString(""));
        uuidsToNames.put(IID_IMTS_EVENTS, decodeString(""));
        uuidsToNames.put(IID_IMTS_EVENT_INFO, decodeString(""));
        uuidsToNames.put(IID_IEVENT_MONIKER, decodeString(""));
        uuidsToNames.put(IID_IMTS_LOCATER, decodeString(""));
        uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, decodeString(""));
        uuidsToNames.put(IID_IPERSIST_STREAM_INIT, decodeString(""));
    }
    
    // IIDs of interfaces that are not supported
    public static Vector iidsWeDontSupport = new Vector();
    static {
        // These four IIDs are what isUnsupported reports; each is also a key in uuidsToNames, so
        // nameOf gives its display name.
        iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
        iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
        iidsWeDontSupport.addElement(IID_IDISPATCH_EX);
        iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
    }

    /**
     * Applies a position-keyed XOR: each char is XORed with one of five key chars chosen by its
     * index mod 5, so applying it twice restores the input. For index 7, 7 % 5 = 2 selects ')'.
     */
    private static String decodeString(String s) {
    char[] chars = s.toCharArray();
            int l = chars.length;
            int k = 'h';
            int i = 0;
            while(i < l) {
                    switch (i % 5) 
                    {
                            case 0:
                            k = 'h';
                            break;	
                            case 1:
                            k = '\f';
                            break;	
                            case 2:
                            k = ')';
                            break;	
                            case 3:
                            k = 'O';
                            break;	
                            default:
                            k = 'L';
                    }
                    // XOR works on the 16-bit char value, so the result stays in char range and
                    // the length of the string is unchanged.
                    chars[i] = (char)(chars[i] ^ k);
         i = i + 1;
            }
            return new String(chars);
        }
}
