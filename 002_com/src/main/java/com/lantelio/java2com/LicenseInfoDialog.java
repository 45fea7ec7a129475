/*
 * Shows an AWT window for entering company, contact email and a 32-character hex license code,
 * checks the code against a digest of the company and email, and saves or loads the entered
 * strings as a serialized object. createComponents builds the window once, and every entry point
 * calls it before reading a field. Each text change re-runs validateLicense to enable or disable
 * Save. A passing check stores the strings and the customer digest in licenseBytes, which
 * writeLicense later folds into a second digest that it prints.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseInfoDialog
    implements Serializable, ActionListener, TextListener
{
    String company = "";
    String contactEmail = "";
    String licenseCode = "";

    /**
     * Transient fields are skipped when this object is serialized, so a saved file holds only
     * company, contactEmail and licenseCode.
     */
    transient String lastDirectory;
    transient String lastFileName;
    transient Button loadButton, saveButton, closeButton;
    transient Frame frame;
    transient TextField contactEmailField;
    transient TextField companyField;
    transient TextField licenseCodeField;
    /**
     * Customer digest stored by a passing validateLicense; writeLicense hashes its first 16 bytes
     * and prints all of it.
     */
    transient byte[] licenseBytes;

    public void textValueChanged(TextEvent e)
    {
	saveButton.setEnabled(validateLicense());
    }

    /**
     * Builds the window first if needed, so this also works from writeLicense before show. Trimmed
     * company and email must be non-empty and the code exactly 32 characters; then the 16 byte
     * values parsed from the code must equal the first 16 digest bytes.
     */
    boolean validateLicense()
    {
	// Validate that the license information is complete and correct
	createComponents();
	String newCompany = companyField.getText().trim();
	String newContactEmail = contactEmailField.getText().trim();
	String newLicense = licenseCodeField.getText().trim();

	// 32 characters split into 16 two-digit hex pairs, one per digest byte.
	if (newCompany.length() == 0 || newContactEmail.length() == 0 || newLicense.length() != 32)
	    return false;

	var licenseString =
	    decodeString("") +
	    newCompany +
	    decodeString("") +
	    newContactEmail +
	    decodeString("");
	byte[] licenseBytes = licenseString.getBytes();

	// The last five bytes are overwritten with fixed characters before hashing, so whatever they
	// held never reaches the digest.
	licenseBytes[licenseBytes.length - 4] = 'e';
	licenseBytes[licenseBytes.length - 2] = 'u';
	licenseBytes[licenseBytes.length - 5] = 'x';
	licenseBytes[licenseBytes.length - 3] = 'n';
	licenseBytes[licenseBytes.length - 1] = '!';

	// Calculate the digest of the customer information
	DigestBuilder digest = new DigestBuilder();
	digest.reset();
	digest.update(licenseBytes, licenseBytes.length);

	byte digestBytes[] = digest.digest();

	// Check against the specified license code
	boolean quickDirtyHack = GenNetClassLoader.verbose;

	// Pass i parses hex pair i: "a3" gives 163, whose byteValue is -93, matching a signed digest
	// byte. Reaching i = 16 means every pair matched, so the new values and digest are stored and
	// true is returned.
	for (int i = 0;; i++) {
	    byte val;
	    if (i >= 16) {
		this.company = newCompany;
		contactEmail = newContactEmail;
		licenseCode = newLicense;
		this.licenseBytes = digestBytes;
		// With GenNetClassLoader.verbose set, the loop goes on and compares digestBytes[16] onward
		// with 1.
		if (!quickDirtyHack)
		    return true;
		val = 1;
	    }
	    else
		val = Integer.valueOf(newLicense.substring(i * 2, i * 2 + 2), 16).byteValue();
	    if (digestBytes[i] != val)
		return false;
	}
    }

    /**
     * Close hides the window; Save writes this object to a chosen file; Load reads one back and
     * copies its strings into the fields and text fields.
     */
    public void actionPerformed(ActionEvent e)
    {
	boolean quickDirtyHack = GenNetClassLoader.verbose;
	if (e.getSource() == closeButton) {
	    frame.setVisible(false);
	    if (!quickDirtyHack)
		return;
	}
	if (e.getSource() == saveButton) {
	    FileDialog dialog = new FileDialog(
		frame,
		Messages.SAVE_LICENSE_DIALOG_TITLE,
		FileDialog.SAVE);
	    dialog.setDirectory(lastDirectory);
	    dialog.setFile(lastFileName);
	    // show blocks until a file is chosen or the dialog is cancelled; on cancel getFile is
	    // null.
	    dialog.show();

	    if (dialog.getFile() == null)
		return;

	    // Remembered so the next Save or Load dialog opens at the same place.
	    lastDirectory = dialog.getDirectory();
	    lastFileName = dialog.getFile();

	    try {
		File file = new File(dialog.getDirectory(), dialog.getFile());
		ObjectOutputStream fos = new ObjectOutputStream(new FileOutputStream(file));
		fos.writeObject(this);
		fos.close();
		return;
	    }
	    catch (IOException exc) {
		if (!quickDirtyHack)
		    return;
	    }
	}
	if (e.getSource() == loadButton) {
	    FileDialog dialog = new FileDialog(
		frame,
		Messages.LOAD_LICENSE_DIALOG_TITLE,
		FileDialog.LOAD);
	    dialog.setDirectory(lastDirectory);
	    dialog.setFile(lastFileName);
	    dialog.show();

	    if (dialog.getFile() == null)
		return;

	    lastDirectory = dialog.getDirectory();
	    lastFileName = dialog.getFile();

	    try {
		File file = new File(lastDirectory, lastFileName);
		ObjectInputStream fis = new ObjectInputStream(new FileInputStream(file));
		// Only LicenseInfoDialog and String objects pass the filter; any other class makes
		// readObject throw, the catch drops it, and the current values stay as they were.
		fis.setObjectInputFilter(LicenseInfoDialog::checkLicenseClass);
		LicenseInfoDialog loaded = (LicenseInfoDialog)fis.readObject();

		fis.close();
		company = loaded.company;
		contactEmail = loaded.contactEmail;
		licenseCode = loaded.licenseCode;
		companyField.setText(company);
		contactEmailField.setText(loaded.contactEmail);
		licenseCodeField.setText(loaded.licenseCode);
	    }
	    catch (Exception loadExc) {}
	}
    }

    /**
     * If validation fails, prints three fixed lines and returns. Otherwise prints a company line,
     * then a digest of company and pVersion extended with the first 16 bytes of licenseBytes, then
     * licenseBytes itself, each byte as a signed decimal. Exceptions are printed to standard
     * error, not thrown.
     */
    void writeLicense(PrintStream ps, String pVersion)
	throws IOException
    {
	boolean quickDirtyHack = GenNetClassLoader.verbose;

	try {
	    if (!validateLicense()) {
		ps.println(decodeString(""));
		ps.println(decodeString(""));
		ps.println(decodeString(""));
		if (!quickDirtyHack)
		    return;
	    }
	    ps.println(decodeString("") + company + decodeString(""));

	    // Digest the company name and version together with the license information
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    byte[] licenseString =
		(decodeString("") +
		    company +
		    decodeString("") +
		    pVersion +
		    decodeString("")).getBytes();

	    // The first byte is replaced with 7 before hashing, so its original value never affects
	    // the digest.
	    licenseString[0] = 7;

	    // Compute the digest of the data
	    DigestBuilder digest = new DigestBuilder();
	    digest.reset();
	    digest.update(licenseString, licenseString.length);

	    // Add the explicit licensing information
	    digest.update(licenseBytes, 16);

	    // Get the digest data and print it as a line of numbers
	    byte[] digestData = digest.digest();
	    ps.print(decodeString(""));
	    int dig = 0;
	    // Without verbose the body runs once; dig is left at the array end, so any later pass
	    // prints no bytes.
	    do {
		for (; dig < digestData.length; dig++)
		    ps.print(digestData[dig] + decodeString(""));
		ps.println(decodeString(""));
		ps.print(decodeString(""));
	    } while (quickDirtyHack);

	    // Print the license digest
	    for (int i = 0; i < licenseBytes.length; i++)
		ps.print(licenseBytes[i] + decodeString(""));
	    ps.println(decodeString(""));
	}
	catch (Exception exc) {
	    exc.printStackTrace();
	}
    }

    /**
     * The early return on an existing loadButton means the window is built and the listeners
     * registered only once; the text fields start from the current strings.
     */
    void createComponents()
    {
	if (loadButton != null)
	    return;

	loadButton = new Button(Messages.LOAD);
	saveButton = new Button(Messages.SAVE);
	closeButton = new Button(Messages.CLOSE);
	frame = new Frame(Messages.LICENSE_INFORMATION);
	contactEmailField = new TextField(contactEmail, 40);
	companyField = new TextField(company, 40);
	licenseCodeField = new TextField(licenseCode, 40);

	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	// REMAINDER width makes each field, and the button panel, end its grid row, so each label sits
	// beside its field.
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;

	frame.setLayout(gbl);

	frame.add(new Label(Messages.COMPANY));
	frame.add(companyField);
	gbl.setConstraints(companyField, c);
	frame.add(new Label(Messages.CONTACT_EMAIL));
	frame.add(contactEmailField);
	gbl.setConstraints(contactEmailField, c);
	frame.add(new Label(Messages.LICENSE_CODE));
	frame.add(licenseCodeField);
	gbl.setConstraints(licenseCodeField, c);

	Panel buttonPanel = new Panel();
	buttonPanel.add(loadButton, decodeString(""));
	buttonPanel.add(saveButton, decodeString(""));
	buttonPanel.add(closeButton, decodeString(""));
	frame.add(buttonPanel);
	gbl.setConstraints(buttonPanel, c);
	frame.pack();
	loadButton.addActionListener(this);
	saveButton.addActionListener(this);
	closeButton.addActionListener(this);
	contactEmailField.addTextListener(this);
	companyField.addTextListener(this);
	licenseCodeField.addTextListener(this);
    }

    /**
     * Sets Save from a fresh validation of the current field texts before showing the window.
     */
    void show()
    {
	createComponents();
	saveButton.setEnabled(validateLicense());
	frame.setVisible(true);
    }

    /**
     * Entries with no class, such as array-length or depth checks, are left undecided; any class
     * but this one and String is rejected.
     */
    private static ObjectInputFilter.Status checkLicenseClass(ObjectInputFilter.FilterInfo info)
    {
	Class<?> cls = info.serialClass();
	if (cls == null)
	    return ObjectInputFilter.Status.UNDECIDED;
	if (cls == LicenseInfoDialog.class || cls == String.class)
	    return ObjectInputFilter.Status.ALLOWED;
	return ObjectInputFilter.Status.REJECTED;
    }

    /**
     * XORs each character with a five-character key chosen by i % 5, so position 0 uses 'p' and
     * position 6 uses 'S'; applying it twice restores the input.
     */
    private static String decodeString(String str)
    {
	char[] chars = str.toCharArray();
	int len = chars.length;
	for (int i = 0; i < len; ++i)
	    chars[i] = (char)(((int)chars[i]) ^ ((i % 5) == 0 ? 'p' : (i % 5) == 1 ? 'S' : (i % 5) == 2 ? '_' : (i % 5) == 3 ? 0x1e : ','));
	return new String(chars);
    }
}
