package com.lantelio.jintegra;

/**
 * The base of every proxy to a COM object.
 */
public class Dispatch
{
    static boolean skipBoundsCheck;
    static boolean flowFlag;
}
