/*
 * Adapts a COM-style enumerator reached through Dispatch to java.util.Enumeration, fetching one
 * element per vtable call at index 3. When the prefetch flag is set at class load, the constructor
 * reads one element ahead so hasMoreElements is accurate before the first nextElement. Without
 * that flag, hasMoreElements stays true until a fetch comes back empty, and that call to
 * nextElement throws.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class VariantEnumeration extends Dispatch implements Enumeration
{
    private boolean hasMore = true;
    /**
     * In prefetch mode this holds the element that the next call to nextElement will return.
     */
    private Object pending = null;
    static boolean available = false;

    static
    {
        try
        {
            Class.forName(decode(""));
        }
        catch (Throwable t) {}
        // Checked once at class load and applies to every instance; the Class.forName result above
        // has no effect on it.
        available = Environment.hasPrefetchFlag();
    }

    protected String getJintegraVersion()
    {
        return Messages.INTERNAL_VERSION;
    }

    public VariantEnumeration(Object dispObj) throws IOException
    {
        super(dispObj, decode(""));
        if (available)
        {
            // An empty enumerator leaves pending null, so hasMoreElements is false from the start.
            pending = fetchNext();
            hasMore = pending != null;
        }
    }

    public boolean hasMoreElements()
    {
        return hasMore;
    }

    public Object nextElement() throws NoSuchElementException
    {
        if (!hasMore) throw new NoSuchElementException();
        // Fetching before the branch keeps prefetch mode one element ahead: it returns the old
        // pending and stores this one.
        Object next = fetchNext();
        if (available)
        {
            Object ret = pending;
            pending = next;
            if (pending == null)
            {
                hasMore = false;
            }
            return ret;
        }
        else
        {
            if (next == null)
            {
                hasMore = false;
                throw new NoSuchElementException();
            }
            return next;
        }
    }

    private Object fetchNext()
    {
        // Single-element arrays act as out parameters that vtblInvoke fills in; one element is
        // requested per call.
        Object[] e = {null};
        Object[] obj = {null};
        int[] pceltFetched = {0};
        Object[] args = {new Integer(1), obj, pceltFetched, e};
        try
        {
            vtblInvoke(decode(""), 3, args);
            // A fetched count of zero means the enumerator is exhausted.
            if (pceltFetched[0] == 0) return null;
            // An array result is unwrapped to its first element.
            return (obj[0] instanceof Object[] ? ((Object[])obj[0])[0] : obj[0]);
        }
        catch (IOException ex)
        {
            // I/O failures are reported as the end of the enumeration, not thrown.
            return null;
        }
    }

    // Restores a string scrambled with a repeating five-value XOR key
    private static String decode(String s)
    {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 8;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 42;
                break;
            case 3:
                key = 102;
                break;
            default:
                key = 46;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new String(cs);
    }
}
