package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

class JintegraLicParser implements Checkable {

    /**
     * Null until initCrypto runs, yet parseEntry, readProductKey, readProductDetails and the key
     * branch in parse all call crypto.decrypt, so the seed element must precede them among the
     * root's children or a NullPointerException reaches the catch in parse.
     */
    private JintegraCrypto crypto = null;

    /**
     * Starts empty, is set from a top-level element, is fed to initCrypto and is copied into every
     * product license that readProducts builds afterwards.
     */
    private String keySeed = "";

    private String vendor = "";
    /**
     * Static, so shared by all instances: after one successful load every later load on any
     * instance skips parsing. If parse throws, it stays true, because the assignment comes after
     * the call.
     */
    private static boolean last = true;

    /**
     * Each child of the root is tested against all three branches, since they are separate ifs
     * rather than else-ifs, and the children are handled in document order.
     */
    private void parse(String s, InputStream inputstream) {
        try {
            net.n3.nanoxml.g xmlparser = q.a();
            xmlparser.a(m.a(s, inputstream));
            net.n3.nanoxml.e mainElement = (net.n3.nanoxml.e) xmlparser.e();
            for (Enumeration enumeration = mainElement.e(); enumeration
                    .hasMoreElements();) {
                net.n3.nanoxml.e element = (net.n3.nanoxml.e) enumeration
                        .nextElement();
                if (element.c().equals(decodeString(""))) {
                    keySeed = element.o();
                    initCrypto(keySeed);
                }
                // The vendor is copied into products only when this element comes before the
                // products element, because readProducts reads the field at that moment.
                if (element.c().equals(decodeString(""))) {
                    vendor = element.o();
                    JintegraHelpers.registerVendor(vendor);
                }
                if (element.c().equals(decodeString(""))) {
                    Enumeration enumeration1 = element.e();
                    while (enumeration1.hasMoreElements()){
                        net.n3.nanoxml.e rules = (net.n3.nanoxml.e) enumeration1.nextElement();
                        // parseEntry gets the element text and an attribute read with "" as the
                        // fallback argument.
                        if (rules.c().equals(decodeString("")))
                            parseEntry(rules.o(), rules.e(decodeString(""), ""));
                        // The decrypted text passes through two calls and lands in the static
                        // JintegraHelpers.decodedKey, visible to other code.
                        if (rules.c().equals(decodeString("")))
                            JintegraHelpers.decodedKey = com.dorrotor.license.Acme.Crypto.a
                                    .a(
                                            com.dorrotor.license.Acme.Crypto.a
                                                    .b(crypto.decrypt(rules
                                                            .o())));
                        if (rules.c().equals(decodeString("")))
                            readProducts(rules);
                    }
                }
            }
        } catch (Exception e) {
            // LicenseException is thrown with no throws clause, so it is unchecked. Every failure
            // is reported, then surfaces to callers as that one type.
            JintegraHelpers.report(e);
            throw new LicenseException(decodeString(""));
        }
    }

    protected void load(String s, InputStream inputstream) {
        try {
            if (last) {
                parse(s, inputstream);
                last = false;
            }
        } catch (Exception e) {
            // A LicenseException from parse is reported a second time here and wrapped again.
            JintegraHelpers.report(e);
            throw new LicenseException(decodeString(""));
        }
    }

    /**
     * Builds one product license per matching child, fills it in the order ids, key, details, and
     * stores the whole vector in Container under a constant key after the loop ends.
     */
    private void readProducts(net.n3.nanoxml.e licenses) {
        try {
            SecureVector entry = new SecureVector();
            for (Enumeration enumeration = licenses.e(); enumeration
                    .hasMoreElements(); ) {
                net.n3.nanoxml.e element = (net.n3.nanoxml.e) enumeration.nextElement();
                if (!element.c().equals(decodeString("")))
                    continue;
                JintegraProductSpecificLicenseImpl pLicense = new JintegraProductSpecificLicenseImpl();
                pLicense.keySeed = keySeed;
                pLicense.vendor = vendor;
                // Ids come first; readProductKey then hands decrypted text to pLicense.decrypt.
                readProductIds(element, pLicense);
                readProductKey(element, pLicense);
                readProductDetails(element, pLicense);
                entry.add(this, pLicense);
            }

            Container.put(decodeString(""),
                    entry);
        } catch (Exception e) {
            JintegraHelpers.report(e);
            throw new LicenseException(decodeString(""));
        }
    }

    /**
     * s is always decrypted. s1 is decrypted only when it is non-empty, so a missing attribute
     * leaves value as "".
     */
    private void parseEntry(String s, String s1) {
        String guy;
        s = crypto.decrypt(s);
        guy = s1;
        if (!guy.equals(""))
            guy = crypto.decrypt(s1);
        CheckState element = new CheckState();
        int i = 1;
        StringTokenizer st = new StringTokenizer(s, "");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // The first token becomes provider and the second becomes name. With three tokens the
            // third only raises i to 4 and is dropped. With one token, name is left unset.
            if (i == 1)
                element.provider = token;
            if (i == 2)
                element.name = token;
            i++;
        }
        element.value = guy;
        Container.put(decodeString(""),
                element);
    }

    /**
     * The resolved constants and a decoded constant form a fixed prefix, and the seed is appended
     * last. A second seed element builds a new crypto that replaces the first.
     */
    private void initCrypto(String s) {
        JintegraConstants constants = new JintegraConstants();
        String key = constants.resolve(
                decodeString(""), this)
                + constants.resolve(
                decodeString(""),
                this)
                + constants.resolve(
                decodeString(""), this)
                + constants.resolve(
                decodeString(""), this)
                + constants.resolve(
                decodeString(""), this)
                + constants.resolve(
                decodeString(""), this)
                + constants.resolve(
                decodeString(""), this)
                + decodeString("")
                + s;
        crypto = new JintegraCrypto(key);
    }

    private void readProductIds(net.n3.nanoxml.e licenses,
                                JintegraProductSpecificLicenseImpl pLicense) {
        // Both attributes pass "" as the fallback argument.
        String productName = licenses.e(decodeString(""), "");
        String s = licenses.e(decodeString(""), "");
        pLicense.productName = productName;
        pLicense.serialNumber = s;
    }

    private void readProductKey(net.n3.nanoxml.e licenses,
                                JintegraProductSpecificLicenseImpl pLicense) {
        // Every matching child is decrypted and applied in turn, so several key elements each
        // reach pLicense.decrypt.
        for (Enumeration enumeration = licenses.e(); enumeration
                .hasMoreElements(); ) {
            net.n3.nanoxml.e element = (net.n3.nanoxml.e) enumeration
                    .nextElement();
            if (!element.c().equals(decodeString("")))
                continue;
            String s = element.o();
            pLicense.decrypt(crypto.decrypt(s));
        }

    }

    private void readProductDetails(net.n3.nanoxml.e licenses,
                                    JintegraProductSpecificLicenseImpl pLicense) {
        for (Enumeration enumeration = licenses.e(); enumeration
                .hasMoreElements(); ) {
            net.n3.nanoxml.e element = (net.n3.nanoxml.e) enumeration
                    .nextElement();
            // A later matching child overwrites licenseeName or licenseKey.
            if (element.c().equals(decodeString(""))) {
                String s = element.o();
                pLicense.licenseeName = crypto.decrypt(s);
            }
            if (element.c().equals(decodeString(""))) {
                String s1 = element.o();
                pLicense.licenseKey = crypto.decrypt(s1);
            }
        }

    }

    // Removes the position-dependent XOR mask from an embedded string literal.
    private static String decodeString(String anObject) {
        char ac[] = anObject.toCharArray();
        int i = 0;
        // The mask repeats every 5 chars: i%5 of 0, 1, 2, 3 and 4 uses '\004', 'o', 'G', '1' and
        // '\f'. Index 7 gives 7%5=2, so it is XORed with 'G'. XOR undoes itself, so the same
        // routine also masks.
        for (int j = ac.length; i < j; i++)
            ac[i] ^= i % 5 != 2 ? i % 5 != 1 ? i % 5 != 3 ? i % 5 != 0 ? '\f' : '\004'
                    : '1' : 'o' : 'G';

        return new String(ac);
    }

    /**
     * Protected and empty: all fields keep their initial values until load runs.
     */
    protected JintegraLicParser() {
    }
}
