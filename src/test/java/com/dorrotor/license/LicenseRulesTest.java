package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** The rules that the licence checks rest on. */
class LicenseRulesTest
{
    @Test
    void theParserRefusesABrokenDocumentAndTakesNothingFromOneWithoutValidEntries() throws Exception
    {
        JintegraCrypto crypto = new JintegraCrypto("seed");
        File file = File.createTempFile("licence", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<license>\n  <seed>seed</seed>\n"
            + "  <products>\n    <product name=\"p\" version=\"1\">\n      <text>" + crypto.encrypt("1 2 3")
            + "</text>\n    </product>\n  </products>\n</license>\n");
        String url = file.toURI().toURL().toString();
        JintegraLicParser parser = new JintegraLicParser();
        InputStream broken = new ByteArrayInputStream("<license><seed>".getBytes());
        assertThrows(LicenseException.class, () -> parser.loadOnce(url, broken));
        try (InputStream in = new FileInputStream(file))
        {
            parser.loadOnce(url, in);
        }
        // The element names are emptied: nothing matches, no product or provider reaches the store.
        assertNull(Container.getValue(""));
    }

    @Test
    void theLicenceCipherDecryptsWhatItEncryptsWithTheSameKeyOnly()
    {
        JintegraCrypto crypto = new JintegraCrypto("a key");
        String secret = crypto.encrypt("licensee and product text");
        assertTrue(secret.matches("\\[([0-9a-f]{16})+\\]"), secret);
        assertEquals("licensee and product text", crypto.decrypt(secret));
        assertNotEquals("licensee and product text", new JintegraCrypto("another key").decrypt(secret));
    }

    @Test
    void aLicenceKeyIsRefusedWhenItsHashDoesNotMatchOrItIsNotBase32() throws Exception
    {
        assertFalse(new LicenseKey("ABCDEFGHIJKLMNOPQRSTU", "secret").isValid());
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABCDEFGHI", "secret"));
        assertThrows(IllegalArgumentException.class, () -> new LicenseKey("ABCDEFG!", "secret"));
    }
}
