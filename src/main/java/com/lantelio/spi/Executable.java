package com.lantelio.spi;

/** A unit of work handed to an Executor. */
public interface Executable
{
    /**
     * Takes and returns nothing, so any state travels in the implementing object.
     */
    void execute();
}
