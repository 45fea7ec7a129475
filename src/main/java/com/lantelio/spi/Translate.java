package com.lantelio.spi;

/** Gives the text of a message in another language, keyed by the message's name. */
public interface Translate
{
    /**
     * defaultText is passed along with the key for a message that has no translation.
     */
    String textOf(String key, String defaultText);
}
