package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A hash table keyed by object identity: the exported Java objects are told apart by their identity,
 * not by equals. Chains of ChainNode in buckets; elements() walks them with ChainNodeEnumerator.
 */
class JHashtable
{
    private ChainNode[] buckets = new ChainNode[101];
    private int count;

    synchronized Object get(Object key)
    {
        // Identity hash here and == below, so two equal but distinct objects are separate keys.
        int h = System.identityHashCode(key);
        // Masking the sign bit keeps the bucket index non-negative.
        for (ChainNode n = buckets[(h & 0x7FFFFFFF) % buckets.length]; n != null; n = n.next)
        {
            if (n.keyObject == key)
                return n.valueObject;
        }
        return null;
    }

    synchronized Object put(Object key, Object value)
    {
        int h = System.identityHashCode(key);
        int i = (h & 0x7FFFFFFF) % buckets.length;
        for (ChainNode n = buckets[i]; n != null; n = n.next)
        {
            if (n.keyObject == key)
            {
                Object old = n.valueObject;
                n.valueObject = value;
                return old;
            }
        }
        // The table grows before adding once three quarters full: with 101 buckets, the 76th key
        // makes it 203.
        if (count >= buckets.length * 3 / 4)
        {
            rehash();
            // The bucket index is recomputed because the table length changed.
            i = (h & 0x7FFFFFFF) % buckets.length;
        }
        ChainNode n = new ChainNode();
        // The identity hash is kept so that rehash need not compute it again.
        n.index = h;
        n.keyObject = key;
        n.valueObject = value;
        n.next = buckets[i];
        buckets[i] = n;
        count++;
        return null;
    }

    synchronized Object remove(Object key)
    {
        int i = (System.identityHashCode(key) & 0x7FFFFFFF) % buckets.length;
        for (ChainNode n = buckets[i], prev = null; n != null; prev = n, n = n.next)
        {
            if (n.keyObject == key)
            {
                if (prev == null)
                    buckets[i] = n.next;
                else
                    prev.next = n.next;
                count--;
                return n.valueObject;
            }
        }
        return null;
    }

    synchronized int size()
    {
        return count;
    }

    /** The values, over a copy of the table so that entries may be removed meanwhile. */
    synchronized Enumeration elements()
    {
        ChainNode[] copy = new ChainNode[buckets.length];
        for (int i = 0; i < buckets.length; i++)
            copy[i] = buckets[i] == null ? null : (ChainNode)buckets[i].clone();
        return new ChainNodeEnumerator(copy, false);
    }

    private void rehash()
    {
        ChainNode[] old = buckets;
        // Length 2n+1 stays odd: 101, 203, 407.
        buckets = new ChainNode[old.length * 2 + 1];
        for (int i = 0; i < old.length; i++)
        {
            for (ChainNode n = old[i], next; n != null; n = next)
            {
                next = n.next;
                int j = (n.index & 0x7FFFFFFF) % buckets.length;
                n.next = buckets[j];
                buckets[j] = n;
            }
        }
    }
}
