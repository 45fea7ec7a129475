package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.GraphicsEnvironment;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class LicenseDialogTest
{
    @Test
    void refusesAWrongCodeKeepsSaveOffAndWritesNoLicence() throws Exception
    {
        // Skipped, not failed, where no display exists, since the dialog needs a real frame.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X display");
        LicenseDialog dialog = new LicenseDialog();
        dialog.showDialog();
        try {
            dialog.companyField.setText("Acme Widgets");
            dialog.emailField.setText("buyer@acme.example");
            dialog.codeField.setText("00112233445566778899aabbccddeeff");
            // Waits until every event queued before it, such as ones the text changes caused, has
            // run.
            EventQueue.invokeAndWait(() -> { });

            assertFalse(dialog.isLicenseValid());
            assertFalse(dialog.saveButton.isEnabled());
            // A refused code leaves the company unset.
            assertEquals("", dialog.company);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            dialog.writeLicense(new PrintStream(out, true), "Widgets.idl");
            assertFalse(out.toString().contains("Acme"));
        } finally {
            // Disposed in finally so that a failed assertion leaves no frame open for later tests.
            dialog.frame.dispose();
        }
    }
}
