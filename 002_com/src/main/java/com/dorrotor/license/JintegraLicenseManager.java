/*
 * Loads license data and binds a license provider. loadLicense gets the resource URL and stream
 * from JintegraHelpers and hands both to JintegraLicParser.loadOnce, throwing when no URL is
 * found. createLicenseHolder creates the provider class named in the LicenseDescriptor from
 * Container, serializes it, and passes the encoded bytes to JintegraHelpers.digest. It then binds
 * the provider to a new LicenseHolder with the descriptor's key.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

class JintegraLicenseManager implements LicenseManager {

    protected JintegraLicenseManager() {
    }

    public void loadLicense() {
        InputStream is = null;

        String resourceUrl = JintegraHelpers.getResourceUrl();
        is = JintegraHelpers.openResourceStream();


        if (null == resourceUrl) {
            throw new LicenseException(decode(""));
        }

        JintegraLicParser parser = new JintegraLicParser();
        parser.loadOnce(resourceUrl, is);

        is = null;

    }


    public LicenseHolder createLicenseHolder() {
        LicenseHolder holder = new LicenseHolder();

        LicenseDescriptor desc = (LicenseDescriptor)Container.getValue(decode(""));
        Object o = null;
        try {
            //load the provider.
            Class clazz = Class.forName(desc.provider);
            // newInstance needs an accessible no-argument constructor. writeObject needs a
            // Serializable provider. Either failure is caught below as a Throwable, logged and
            // turned into LicenseException.
            o = clazz.newInstance();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(o);

            String s = com.dorrotor.license.Acme.Crypto.a.c(baos.toByteArray());
            JintegraHelpers.digest(s);

        } catch (Throwable t) {
            JintegraHelpers.logError(t);
            throw new LicenseException(decode(""));
        }

        // Binding happens only after the provider has been serialized and digested without error.
        holder.bind(o, desc.key);

        return holder;
    }



    /**
     * Uses the same five-position XOR scheme as the checker but with its own key values.
     */
    private static String decode(String s) {

           char[] value = s.toCharArray();
           int sl = value.length;
           for (int i = 0; i < sl; i++) {
               char k = (char) ((i % 5) + 'J');

               switch (i % 5) {
                   case 0: k = 'Y'; break;
                   case 1: k = '%'; break;
                   case 2: k = '>'; break;
                   case 3: k = 0x14; break;
                   default: k = 'u'; break;
               }
               value[i] ^= k;

           }

           return new String(value);


    }
}
