package com.lantelio.spi;

/** A licence that a product checks before it runs. */
public interface License
{
    /**
     * Both buffers are passed in so that the check can add text to them.
     */
    boolean check(boolean report, StringBuffer message, StringBuffer products);
}
