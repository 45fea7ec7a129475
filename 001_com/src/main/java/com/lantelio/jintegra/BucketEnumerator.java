/*
 * Enumerates the keys or values of a chained hash table by walking the bucket array from the last
 * index down to zero and following each entry's next link. hasMoreElements and nextElement share
 * the cursor fields, so an entry found by hasMoreElements is the one nextElement returns.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class BucketEnumerator implements Enumeration {
  boolean keysMode;

  int bucketIndex;
  HashEntry[] buckets;
  HashEntry nextEntry;

  BucketEnumerator(HashEntry[] buckets, boolean keysMode) {
    this.buckets = buckets;
    this.keysMode = keysMode;
    // Each scan decrements before reading, so the first bucket read is length-1 and an empty array
    // yields nothing.
    bucketIndex = buckets.length;
  }

  public boolean hasMoreElements() {
    if (nextEntry != null) {
      return true;
    }

    while (bucketIndex-- > 0) {
      if ((nextEntry = buckets[bucketIndex]) != null) {
        return true;
      }
    }

    return false;
  }

  public Object nextElement() {
    if (nextEntry == null) {
      // Skips empty buckets; once the index passes zero, nextEntry stays null and the exception
      // below is thrown.
      while ((bucketIndex-- > 0) && (nextEntry = buckets[bucketIndex]) == null) {
      }
    }

    if (nextEntry != null) {
      HashEntry r = nextEntry;
      // A null next makes the following call resume the bucket scan.
      nextEntry = nextEntry.next;
      return keysMode ? r.key : r.value;
    }

    throw new NoSuchElementException(xorDecode(""));
  }

  /**
   * XORs each char with a mask chosen by position modulo five.
   */
  private static String xorDecode(String str) {
    char[] buff = str.toCharArray();
    char mask;
    for (int i = 0, iEnd = buff.length; i < iEnd; i++) {
      switch (i % 5) {
        case 0:
          mask = 27;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 51;
          break;
        case 3:
          mask = 48;
          break;
        default:
          mask = 100;
          break;
      }
      buff[i] ^= mask;
    }
    return new String(buff);
  }
}
