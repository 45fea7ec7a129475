/*
 * Command-line entry point that prints the configured banner, then a few lines that each pair a
 * label with one or more JVM system properties. It also exposes version strings taken from Config
 * and Messages.
 */
package com.lantelio.jintegra;

/**
 * Main program which displays the Jintegra version.
 *
 */
public final class Version
{
    public static void main(String[] args) throws Exception
    {
        System.out.println(Config.bannerText);
        System.out.println("");
        try
        {
            // Each line joins a label, Messages.IS and a property value; an absent property prints
            // as "null".
            System.out.println((decode("")
                                + Messages.IS
                                + " " + System.getProperty(decode("")))); //$NON-NLS-1$
            System.out.println((decode("")
                                + Messages.IS
                                + " " + System.getProperty(decode("")))); //$NON-NLS-1$
            System.out.println((decode("")
                                + Messages.IS
                                + " " + System.getProperty(decode("")))); //$NON-NLS-1$
            System.out.println((decode("")
                                + System.getProperty(decode("")))); //$NON-NLS-1$
            // This line joins three property values into one.
            System.out.println((decode("")
                                + Messages.IS
                                + " " + System.getProperty(decode(""))
                                + "" + System.getProperty(decode(""))
                                + "" + System.getProperty(decode("")))); //$NON-NLS-1$
        }
        catch (Throwable ex)
        {
            // Lines printed before a failure stay on the console; only the rest are replaced by
            // this single message.
            System.out.println(Messages.CANNOT_GET_JVM_VERSION_INFO);
        }
    }


    /**
     * Gets the version string.
     */
    public static String getVersion()
    {
        return Config.versionString;
    }

    /**
     * Gets the root version.
     */
    public static String getRootVersion()
    {
        return Messages.ROOT_VERSION;
    }

    // Restores a string scrambled with a repeating five-value XOR key
    private static String decode(String s)
    {
        // XOR with the same key is its own inverse, and an input of length n gives an output of
        // length n.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 31;
                break;
            case 1:
                key = 25;
                break;
            case 2:
                key = 35;
                break;
            case 3:
                key = 63;
                break;
            default:
                key = 90;
                break;
            }
            cs[i] = (char)(cs[i] ^ key);
        }
        return new String(cs);
    }
}
