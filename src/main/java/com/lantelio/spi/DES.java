package com.lantelio.spi;

/** DES in ECB mode on one 8-byte block. */
public interface DES
{
    /**
     * setKey fills the schedule and ecbEncrypt reads it, so the caller owns the schedule and can
     * reuse it for many blocks.
     */
    void setKey(byte[] key, int[] schedule);

    void ecbEncrypt(byte[] in, byte[] out, int[] schedule);
}
