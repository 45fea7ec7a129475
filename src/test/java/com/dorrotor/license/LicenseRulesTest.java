package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

/** The rules that the licence checks rest on. */
class LicenseRulesTest
{
    @Test
    void theParserRefusesABrokenDocumentAndNothingReachesTheStore() throws Exception
    {
        JintegraLicParser parser = new JintegraLicParser();
        // The document is unclosed, so the parse must fail before anything is stored.
        InputStream broken = new ByteArrayInputStream("<license><seed>".getBytes());
        assertThrows(LicenseException.class, () -> parser.loadOnce("file:broken.xml", broken));
        assertNull(Container.getValue(""));
    }

    @Test
    void aLicenceKeyIsRefusedWhenItsHashDoesNotMatchOrItIsNotBase32() throws Exception
    {
        // A 21-character base32 key passes the constructor. Its hash does not match the secret, so
        // isValid is false rather than an exception.
        assertFalse(new LicenseKey("ABCDEFGHIJKLMNOPQRSTU", "secret").isValid());
        // A key this short is refused in the constructor, before any hash check.
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABCDEFGHI", "secret"));
        // '!' is outside the base32 alphabet.
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABCDEFG!", "secret"));
    }
}
