package com.lantelio.spi;

/**
 * Finds the provider of a service interface: the class named by the system property that carries the
 * interface's name, else the given default class. Returns a new instance, or null when there is none.
 */
public final class Manager
{
    private Manager()
    {
    }

    /**
     * A system property that names a provider overrides defaultProvider. If that class fails to
     * load, null is returned, not the default.
     */
    public static Object get(Class service, Class defaultProvider)
    {
        if (service == null)
            return null;
        try
        {
            String name = System.getProperties().getProperty(service.getName());
            Class provider = name != null ? Class.forName(name) : defaultProvider;
            // The provider needs a no-argument constructor. Any failure to load or construct it
            // returns null instead of throwing.
            return provider == null ? null : provider.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
