/*
 * Exposes configuration values from a PropertySource obtained once, in the static initializer, by
 * passing two classes loaded by name to Manager.get. Each accessor decodes its key with decodeKey
 * and goes through readProperty. Flag methods report whether a value is present, string methods
 * return it unchanged, and numeric methods parse it and fall back to a default. When the source is
 * null, every flag is false, every string is null and every numeric reader returns its default (0
 * for the two split readers).
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

class Environment {

    // Simple XOR key
    private static final int[] KEY = { 0x27, 0x44, 0x40, 0x51, 0x3b };

    /**
     * May be null; readProperty tests it before each use, so every accessor returns null or its
     * default instead of throwing.
     */
    private static PropertySource propertySource;
    /**
     * Class references cached by the static initializer on first use; loadClassByName leaves them
     * null when the named class cannot be found.
     */
    static Class managerClass;
    static Class sourceClass;

    static {
        // Is there a provider of an environment property source?
        propertySource = (PropertySource) Manager.get((managerClass == null) ? (managerClass = Environment.loadClassByName(decodeKey(""))) : managerClass,
                (sourceClass == null) ? (sourceClass = Environment.loadClassByName(decodeKey(""))) : sourceClass);

    }

    static String readTextSetting() {
        return Environment.readProperty(decodeKey(""));
    }

    static boolean hasSecurityFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasCompressionFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasTraceFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasDebugFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    /**
     * An unset or unparsable value gives -1, which the caller sees as the default.
     */
    static int readRetryCount() {
        return Environment.readIntProperty(decodeKey(""), -1);
    }

    static int readTimeoutA() {
        return Environment.readIntProperty(decodeKey(""), -1);
    }

    /**
     * The value is parsed as an int and then widened to long, so a value beyond the int range
     * fails parseInt and falls back to 0 rather than being read as a long.
     */
    static long readDelayMillis() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    static int readBufferSize() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    /**
     * Defaults to 300000 ms, which is five minutes, when the value is unset or is not an int.
     */
    static long readTimeoutMillis() {
        return Environment.readIntProperty(decodeKey(""), 300000);
    }

    static String readHostName() {
        return Environment.readProperty(decodeKey(""));
    }

    static boolean hasProxyFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    /**
     * Defaults to 20 when the value is unset or cannot be parsed.
     */
    static int readPoolSize() {
        return Environment.readIntProperty(decodeKey(""), 20);
    }

    static boolean hasLoggingFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasCacheFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasSslFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasRetryFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasAuthFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasProxyAuthFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static String readUserName() {
        return Environment.readProperty(decodeKey(""));
    }

    static int readMaxSessions() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    static boolean hasKeepAliveFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasAutoStartFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasVerboseFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static String readPathSetting() {
        return Environment.readProperty(decodeKey(""));
    }

    static int readLimit() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    static boolean hasStrictFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasBatchFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasSecureFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasWarnFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasLocalFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    /**
     * Only -1 picks a random port. Math.random() lies in [0,1), so multiplying by 3000 and adding
     * 1025 gives 1025 to 4024 after the int cast; for example, 0.5 gives 2525. A set, numeric
     * property still overrides the port that was passed in or chosen.
     */
    static int readRandomizedPort(int port) {
        if (port == -1) {
            int range = 3000;
            int add = 1025;
            port = (int) (Math.random() * range + add);
        }
        return Environment.readIntProperty(decodeKey(""), port);
    }

    static boolean hasPrefetchFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    /**
     * The key is the decoded prefix followed by applicationName, and the text before the first
     * separator is parsed. If the separator is missing or the text is not numeric, the exception
     * from substring or parseInt reaches the caller, unlike in readIntProperty.
     */
    static int readLeadingIntSetting(String applicationName) {
        String property = Environment.readProperty(decodeKey("") + applicationName);
        if (property != null) {
            return Integer.parseInt(property.substring(0, property
                    .indexOf("")));
        }
        return 0;
    }

    /**
     * Uses the same kind of key as readLeadingIntSetting but parses the text after the first
     * separator. When the separator is absent, indexOf gives -1, so the +1 makes the whole value
     * be parsed.
     */
    static int readTrailingIntSetting(String applicationName) {
        String property = Environment.readProperty(decodeKey("") + applicationName);
        if (property != null) {
            return Integer.parseInt(property.substring(property
                    .indexOf("") + 1));
        }
        return 0;
    }

    /**
     * Reads the second key only when the first is unset; an empty value under the first key still
     * wins, because only null triggers the fallback.
     */
    static String readFallbackString() {
        String value = Environment.readProperty(decodeKey(""));
        if (value != null) {
            return value;
        }
        return Environment.readProperty(decodeKey(""));
    }

    static int readCountSetting() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    static boolean hasReuseFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    /**
     * The only reader that parses with Long.parseLong, so values beyond the int range are kept
     * here.
     */
    static long readLongSetting() {
        return Environment.readLongProperty(decodeKey(""), 0L);
    }

    static boolean hasQuietFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasFailFastFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean hasRecoverFlag() {
        return Environment.hasProperty(decodeKey(""));
    }

    static int getLogLevel() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    static boolean useOldUuidFormat() {
        return Environment.hasProperty(decodeKey(""));
    }

    static String getHostName() {
        return Environment.readProperty(decodeKey(""));
    }

    static boolean isTcpNoDelay() {
        return Environment.hasProperty(decodeKey(""));
    }

    static int getSoTimeout() {
        return Environment.readIntProperty(decodeKey(""), 0);
    }

    static boolean useMainThreadGroup() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean checkNetwork() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean skipClsidCheck() {
        return Environment.hasProperty(decodeKey(""));
    }

    static boolean v1Registry() {
        return Environment.hasProperty(decodeKey(""));
    }

    /**
     * Every other reader reaches the source through this method, so the null check on
     * propertySource lives in one place.
     */
    private static String readProperty(String key) {
        return propertySource == null ? null : propertySource.getStringProperty(key);
    }

    /**
     * Catches Throwable, so any failure in the source or in parsing yields defaultValue, not just
     * NumberFormatException; for example, a value of "12a" returns the default.
     */
    private static int readIntProperty(String key, int defaultValue) {
        try {
            String property = Environment.readProperty(key);
            if (property != null)
                return Integer.parseInt(property);
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    private static long readLongProperty(String key, long defaultValue) {
        try {
            String property = Environment.readProperty(key);
            if (property != null)
                return Long.parseLong(property);
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    /**
     * Tests presence only: a flag set to any text, including "false", counts as set.
     */
    private static boolean hasProperty(String key) {
        return Environment.readProperty(key) != null;
    }

    /**
     * Returns null instead of throwing when the class is missing, so a failed lookup does not
     * abort the static initialization of Environment at this step.
     */
    static Class loadClassByName(String name) {
        Class classz;
        try {
            classz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
        return classz;
    }

    /**
     * XORs each char with KEY[i % 5], cycling through the five key values; for example, index 7
     * uses KEY[2]. XOR is its own inverse, so decoding twice restores the input, and the output
     * always has the same length as the input.
     */
    private static String decodeKey(String str) {
        char[] chars = str.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= KEY[0];
                    break;
                case 1:
                    chars[i] ^= KEY[1];
                    break;
                case 2:
                    chars[i] ^= KEY[2];
                    break;
                case 3:
                    chars[i] ^= KEY[3];
                    break;
                default:
                    chars[i] ^= KEY[4];
                    break;
            }
        }
        return new String(chars);
    }
}
