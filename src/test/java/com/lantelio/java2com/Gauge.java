package com.lantelio.java2com;

/** A class for the classic window's tests to analyse: the class list dialog only accepts classes it can load. */
public class Gauge
{
    public int level;

    public void fill(int amount)
    {
        // Int addition wraps silently on overflow; no bound is checked.
        level += amount;
    }
}
