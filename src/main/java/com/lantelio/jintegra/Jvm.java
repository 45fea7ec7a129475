package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * This Java virtual machine, registered under a name by which native COM hosts find it.
 */
public class Jvm
{
    private static final Hashtable registered = new Hashtable();
    private static Jvm current;

    private final String name;

    private Jvm(String name)
    {
        this.name = name;
    }

    /** Registers this JVM under the given name, and wakes a native start that waits for it. */
    public static synchronized Jvm register(String name)
    {
        // A new registration replaces current. Names registered before are still found by lookup.
        current = new Jvm(name);
        registered.put(name, current);
        // Woken after the put, so a waiter's lookup finds this JVM.
        NativeInitInproc.wakeWaiters();
        return current;
    }

    static Jvm lookup(String name)
    {
        return (Jvm) registered.get(name);
    }

    static Jvm current()
    {
        return current;
    }

    public String toString()
    {
        return name;
    }
}
