package com.lantelio.jintegra;

import com.lantelio.spi.DES;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DES provider of PureAuth's NTLM responses, on the JDK's DES. The schedule array holds the key
 * bytes between setKey and ecbEncrypt.
 */
public final class DESImpl implements DES
{
    public void setKey(byte[] key, int[] schedule)
    {
        for (int i = 0; i < 8; i++)
        {
            // Keeps the 8 key bytes, one per int, sign included; schedule must hold at least 8
            // ints.
            schedule[i] = key[i];
        }
    }

    public void ecbEncrypt(byte[] in, byte[] out, int[] schedule)
    {
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            // The byte cast gives back exactly the bytes that setKey stored.
            key[i] = (byte) schedule[i];
        }
        try
        {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            // Exactly one 8-byte block from offset 0; with no padding, in and out must each hold 8
            // bytes.
            des.doFinal(in, 0, 8, out, 0);
        }
        catch (Exception e)
        {
            // Cipher failures surface as unchecked exceptions.
            throw new RuntimeException(e.toString());
        }
    }
}
