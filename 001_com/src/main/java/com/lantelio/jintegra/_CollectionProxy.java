/*
 * Builds a static InterfaceDesc with five members and registers it under its identifier when the
 * class loads. It also offers helpers that find a Collectionable handler for an object and wrap
 * that handler's enumeration as a dispatch Variant. Candidate handler classes are tried by name in
 * array order, and the first whose canHandle accepts the object is used. Classes are resolved
 * through loadClass, which yields null for a missing class, and are cached in static fields.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

public class _CollectionProxy extends Dispatch
{
    /**
     * The order here matters, because findCollectionable returns the first candidate that accepts
     * an object.
     */
    private static final String[] candidateClasses = {
        decode(""), decode("")
    }
    ;

    static Class targetClassCache;
    /**
     * targetClassCache is still null when this initializer runs, so loadClass is always called
     * here once per class load.
     */
    public static final Class targetClass = targetClassCache == null ? (targetClassCache = loadClass(decode(""))) : targetClassCache;
    static InterfaceDesc interfaceDesc;
    static Class interfaceClassCache;
    /**
     * One cache serves every member class reference in the descriptor: the first non-null
     * loadClass result is reused for all later references. If a load returns null, the next
     * reference tries again.
     */
    static Class memberClassCache;

    static Collectionable findCollectionable(Object dispobj)
    {
        for (int i = 0; i < candidateClasses.length; i++)
        {
            try
            {
                // A new handler instance is made on each call. Any failure, whether a missing
                // class, no usable constructor, a failed cast or a throwing canHandle, skips to
                // the next candidate.
                Collectionable c = (Collectionable)Class.forName(candidateClasses[i]).newInstance();
                if (c.canHandle(dispobj)) return c;
            }
            catch (Throwable t) {}
        }
        // Null means no candidate accepted the object; wrapEnumeration passes that on as a null
        // Variant.
        return null;
    }

    static Variant wrapEnumeration(Object obj) throws IOException
    {
        Collectionable c = findCollectionable(obj);
        if (c != null)
        {
            // The handler's Java Enumeration is wrapped in an EnumerationWrapper and returned as a
            // VT_DISPATCH Variant; callers must check for null when no handler applies.
            Enumeration en = c._NewEnum();
            Log.log(3, decode("")
                    + obj
                    + decode("") + en);
            return new Variant(decode(""), Variant.VT_DISPATCH, new EnumerationWrapper(en));
        }
        else return null;
    }

    static
    {
        // The descriptor is built completely before the two calls below, so it is only registered
        // once all five members exist. Each MemberDesc pairs a name with its Java parameter
        // classes and its Param entries.
        interfaceDesc = new InterfaceDesc(new Uuid(decode("")), (interfaceClassCache == null ? (interfaceClassCache = loadClass(decode(""))) : interfaceClassCache), null, 7, new MemberDesc[] {
                                              new MemberDesc(decode(""), new Class[] {(memberClassCache == null ? (memberClassCache = loadClass(decode(""))) : memberClassCache)}, new Param[] {
                                                                 new Param(decode(""), 16396, 2, 8, null, null),
                                                                 new Param(decode(""), 12, 20, 8, null, null)
                                                             }
                                                            ),
                                              new MemberDesc(decode(""), new Class[] {(memberClassCache == null ? (memberClassCache = loadClass(decode(""))) : memberClassCache), (memberClassCache ==
                                                                     null ? (memberClassCache = loadClass(decode(""))) : memberClassCache), (memberClassCache == null ? (memberClassCache =
                                                                     loadClass(decode(""))) : memberClassCache), (memberClassCache == null ? (memberClassCache = loadClass(decode("")))
                                                                     : memberClassCache)}, new Param[] {
                                                                 new Param(decode(""), 16396, 2, 8, null, null),
                                                                 new Param(decode(""), 16396, 10, 8, null, null),
                                                                 new Param(decode(""), 16396, 10, 8, null, null),
                                                                 new Param(decode(""), 16396, 10, 8, null, null),
                                                                 new Param("", 24, 8, -842150451, null, null)
                                                             }
                                                            ),
                                              new MemberDesc(decode(""), new Class[] {}, new Param[] {new Param(decode(""), 3, 20, 8, null, null)}),
                                              new MemberDesc(decode(""), new Class[] {(memberClassCache == null ? (memberClassCache = loadClass(decode(""))) : memberClassCache)}, new Param[] {
                                                                 new Param(decode(""), 16396, 2, 8, null, null),
                                                                 new Param("", 24, 8, -842150451, null, null)
                                                             }
                                                            ),
                                              new MemberDesc(decode(""), new Class[] {}, new Param[] {new Param(decode(""), 13, 20, 8, null, null)})
                                          }
                                         );
        // The same identifier is stored in InterfaceDesc.byIid and then passed to register.
        InterfaceDesc.byIid.put(interfaceDesc.iid, interfaceDesc);
        InterfaceDesc.register(interfaceDesc.iid);
    }

    protected String getJintegraVersion()
    {
        return Messages.CONFIG_VERSION;
    }

    static Class loadClass(String name)
    {
        try
        {
            // Class.forName also initializes the class. Only ClassNotFoundException is turned into
            // null; other linkage errors propagate and, during static initialization, fail the
            // class load.
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            return null;
        }
    }

    // Restores a string scrambled with a repeating five-value XOR key
    private static String decode(String s)
    {
        // XOR with the same key is its own inverse, so applying this twice returns the original
        // string.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 95;
                break;
            case 1:
                key = 74;
                break;
            case 2:
                key = 7;
                break;
            case 3:
                key = 27;
                break;
            default:
                key = 42;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new String(cs);
    }
}
