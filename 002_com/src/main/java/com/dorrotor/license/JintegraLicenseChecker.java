/*
 * Decides whether the product may run by reading the licenses held in a SecureVector fetched from
 * Container, and throws LicenseException when none qualifies. doCheck first appends every
 * license's text to the caller's buffer. It then prefers a primary license: its version must match
 * Version.getRootVersion(), and if its type matches a decoded constant, isExpired tests its date
 * and validity. When the primary has expired, a license whose target passes containsLine is used
 * instead. Warnings go to standard error at most once per class load through the static
 * bannerShown flag, and all but one success path end by reporting usage through LicenseReporter.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Banner;
import com.lantelio.jintegra.Version;

import java.io.Serializable;

class JintegraLicenseChecker extends LicenseChecker implements LicenseCheck, Serializable, Runnable {
    private static boolean bannerShown = true;


    protected JintegraLicenseChecker() {
    }


    /**
     * Every normal return is true; a rejected license surfaces as LicenseException instead. A
     * failure while reading the list prints three messages and ends the JVM.
     */
    public boolean doCheck(StringBuffer resultMessage, StringBuffer licenseText) {
        boolean result = false;

        try {
            JintegraLicenseManager mgr = new JintegraLicenseManager();

            // size and get both take this as their first argument, so every list access identifies
            // the calling checker.
            SecureVector list = (SecureVector)Container.getValue(decode(""));

            for (int i = 0; i < list.size(this); i++) {
                JintegraProductSpecificLicenseImpl l = (JintegraProductSpecificLicenseImpl)list.get(this, i);
                licenseText.append(l.toString());
            }
        } catch (Exception e) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            // The exit status is 0 even though the check failed.
            System.exit(0);
        }

        Object lock = null;

        //see if there is a primary
        JintegraProductSpecificLicenseImpl pl = findPrimaryLicense();

        if (pl != null) {
            //check version.
            result = Version.getRootVersion().equalsIgnoreCase(pl.info.version);
            if (!result) {
                throw new LicenseException(decode("")+pl.info.version+decode("")+
                    decode("")+Version.getRootVersion()+decode("")+decode(""));
            }

            result = pl.info.type.equals(decode(""));

            if (result) {
                // isExpired returning false means the primary is still within its validity, so
                // this path warns, reports and accepts.
                result = isExpired(pl.info.date, pl.validity);

                if (!result) {

                    showLicenseWarning(pl);
                    reportLicense();

                    return true;

                } else {
                    // The primary has expired, so the run falls back to any license whose target
                    // passes containsLine.
                    pl = findValidLicense();

                    if (null == pl) {
                        throw new LicenseException(decode(""));
                    }

                    // A fallback license of this kind is rejected outright, even when its target
                    // matched.
                    result = pl.kind.equals(decode(""));
                    if (result) {
                        throw new LicenseException(decode(""));
                    }
                    result = pl.info.type.equals(decode(""));
                    if (result) {
                        result = isExpired(pl.info.date, pl.validity);
                        if (result) {
                            throw new LicenseException(decode(""));
                        }

                        showLicenseWarning(pl);
                        return true;

                    }

                }
            }

            // Reached when the primary's type does not match the constant, so no expiry test
            // applies and the license is accepted as is.
            reportLicense();
            return true;

        } else {
            // With no primary, a matching license is required, and it goes through the same
            // version, kind and expiry checks the primary faces.
            pl = findValidLicense();

            if (null == pl) {
                throw new LicenseException(decode(""));
            }

            result = Version.getRootVersion().equalsIgnoreCase(pl.info.version);
            if (!result) {
                throw new LicenseException(decode("")+pl.info.version+decode("")+
                    decode("")+Version.getRootVersion()+decode("")+decode(""));
            }


            result =  pl.kind.equals(decode(""));
            if (result) {
                throw new LicenseException(decode(""));
            }
            result = pl.info.type.equals(decode(""));

            if (result) {
                result = isExpired(pl.info.date, pl.validity);
                if (result) {
                    throw new LicenseException(decode(""));
                }
                showLicenseWarning(pl);
            }

            reportLicense();
            return true;
        }
    }


    /**
     * The first match wins; an empty list, or a list with no license of that kind, gives null.
     */
    private JintegraProductSpecificLicenseImpl findPrimaryLicense() {
        SecureVector list = (SecureVector)Container.getValue(decode(""));

        for (int i = 0; i < list.size(this); i++) {
            JintegraProductSpecificLicenseImpl pl = (JintegraProductSpecificLicenseImpl)list.get(this, i);
            if (pl.kind.equals(decode(""))) {
                return pl;
            }
        }

        return null;
    }


    private JintegraProductSpecificLicenseImpl findSecondaryLicense() {
        SecureVector list = (SecureVector)Container.getValue(decode(""));

        for (int i = 0; i < list.size(this); i++) {
            JintegraProductSpecificLicenseImpl pl = (JintegraProductSpecificLicenseImpl)list.get(this, i);
            if (pl.info.type.equals(decode(""))) {
                return pl;
            }
        }

        return null;
    }


    /**
     * Only licenses of the two recognised kinds are tested, by passing their target to
     * containsLine; the first that passes is returned, otherwise null.
     */
    private JintegraProductSpecificLicenseImpl findValidLicense() {
        captureStackTrace();

        SecureVector list = (SecureVector)Container.getValue(decode(""));

        for (int i = 0; i < list.size(this); i++) {
            JintegraProductSpecificLicenseImpl pl = (JintegraProductSpecificLicenseImpl)list.get(this, i);

            String comp = null;

            // only licenses of the two known kinds are matched; others are skipped
            if (pl.kind.equals(decode(""))) {
                comp = pl.target;
            } else if (pl.kind.equals(decode(""))) {
                comp = pl.target;
            } else {
                continue;
            }

            if (containsLine(comp)) {
                return pl;
            }
        }

        return null;
    }

    /**
     * bannerShown starts true and is cleared after the first print, so later calls print nothing,
     * even for a different license. The day count comes from daysSince on the license date.
     */
    private void showLicenseWarning(JintegraProductSpecificLicenseImpl pl) {
        if (bannerShown) {
            int days = daysSince(pl.info.date);

            java.lang.System.err.println("\n");
            Banner.printBanner();
            java.lang.System.err.println(decode(""));
            java.lang.System.err.println(decode(""));
            java.lang.System.err.println(decode("")+days+decode(""));
            java.lang.System.err.println(decode(""));
            java.lang.System.err.println(decode(""));
            java.lang.System.err.println(decode(""));
            bannerShown = false;
        }

    }


    /**
     * Daemon status means this thread alone does not keep the JVM alive; run then sleeps before
     * exiting.
     */
    private void startTimeoutThread() {
        Thread t = new Thread(this);

        t.setDaemon(true);
        t.start();
    }


    private void reportLicense() {
        LicenseReporter reporter = new LicenseReporter();
        reporter.reportUsage(this);
    }


    public void run() {
        //wait for two hours then exit.

        try {
            // 2 * 1000 * 60 * 60 = 7,200,000 ms, which is two hours. An interrupt is swallowed, so
            // it leads straight to exit.
            Thread.sleep(2 * 1000 * 60 * 60);
        } catch (Exception ex) {
        }

        System.exit(0);
    }




       /**
        *  Deobfuscates a string by XOR-ing each character with a repeating five-value key.
        *
        *@param  s The obfuscated string
        *@return   The decoded string
        */
       private static String decode(String s) {
           char[] value = s.toCharArray();
           int sl = value.length;
           // i % 5 picks the key for each position, so index 7 uses the case 2 key. The switch
           // always overwrites the initial k. Because XOR undoes itself, decoding a decoded string
           // gives back the input.
           for (int i = 0; i < sl; i++) {
               char k = (char) ((i % 5) + 'J');

               switch (i % 5) {
                   case 0: k = '#'; break;
                   case 1: k = 0x10; break;
                   case 2: k = 0x57; break;
                   case 3: k = 0x6a; break;
                   default: k = 0x1B; break;
               }
               value[i] ^= k;

           }

           return new String(value);
       }
}
