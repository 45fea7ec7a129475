package com.lantelio.spi;

/** A source of configuration properties other than the system properties. */
public interface PropertySource
{
    /**
     * Looks up key in this source rather than in the system properties.
     */
    String getStringProperty(String key);
}
