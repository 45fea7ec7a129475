package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The 16-byte digest that the licence dialog checks a licence code against: MD5 of the Java runtime. */
class ByteDigest
{
    private final MessageDigest md;

    ByteDigest()
    {
        try {
            // Every Java platform must provide MD5, so this exception is not expected; it is
            // rethrown unchecked.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void reset()
    {
        md.reset();
    }

    void update(byte[] bytes, int length)
    {
        // Only the first length bytes are hashed; length must not exceed bytes.length.
        md.update(bytes, 0, length);
    }

    byte[] digest()
    {
        // MessageDigest.digest also resets the state for the next use.
        return md.digest();
    }
}
