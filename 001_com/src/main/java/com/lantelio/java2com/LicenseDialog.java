/*
 * Holds a license made of a company, a contact email and a 32-hex-digit code, and shows an AWT
 * window for editing it. The code is checked against a 16-byte digest computed from the company
 * and email. isLicenseValid is the hub: text edits, showDialog and writeLicense all call it, and
 * only a passing check copies the entered values into the fields and stores the digest in
 * licenseBytes. The Save and Load buttons write and read this object with Java serialization, in
 * which only the three non-transient strings travel. writeLicense then prints a second digest that
 * binds the company and an IDL file name to licenseBytes.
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
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseDialog implements Serializable, ActionListener, TextListener {
	/**
	 * Only these three strings are serialized; they also seed the text fields when the window is
	 * built.
	 */
	String company = "";
	String contactEmail = "";
	String licenseCode = "";

	/**
	 * Remembers the last directory and file chosen, so the next save or load dialog opens there.
	 */
	transient String lastFileName;
	transient String lastDirectory;
	transient Button loadButton, saveButton, closeButton;
	transient Frame frame;
	transient TextField emailField;
	transient TextField companyField;
	transient TextField codeField;
	/**
	 * Set only by a passing isLicenseValid, never by loading, so it is null until a check has
	 * succeeded.
	 */
	transient byte licenseBytes[];

	// Enables the save button only while the entered license is valid.
	public void textValueChanged(TextEvent te) {
		saveButton.setEnabled(isLicenseValid());
	}

	// Returns the validity of license; a valid one is stored in the fields
	boolean isLicenseValid() {

		// Builds the window first so the three fields exist even when no dialog was shown, as when
		// writeLicense runs. Because the fields start from the stored strings, a loaded or
		// deserialized license can validate without being displayed.
		buildFrame();

		String company = companyField.getText().trim();
		String contactEmail = emailField.getText().trim();
		String licenseCode = codeField.getText().trim();

		// A blank company or email, or a code of any length other than 32, fails before any digest
		// is computed.
		if (company.length() == 0 || contactEmail.length() == 0
		    || licenseCode.length() != 32)
			return false;

		String byteString =
		    decodeString("")
		        + company
		        + decodeString("")
		        + contactEmail
		        + decodeString("");
		byte bytes[] = byteString.getBytes();

		// The last five bytes are overwritten with fixed values, whatever the concatenated string
		// ended with, and the digest is computed over this altered array.
		bytes[bytes.length - 4] = 101; // 'e'
		bytes[bytes.length - 2] = 117; // 'u'
		bytes[bytes.length - 5] = 120; // 'x'
		bytes[bytes.length - 3] = 110; // 'n'
		bytes[bytes.length - 1] = 33; // '!'

		ByteDigest bd = new ByteDigest();
		bd.reset();
		bd.update(bytes, bytes.length);
		byte digest[] = bd.digest();

		// Each pair of hex digits is parsed in base 16 and narrowed to a byte, so "ff" becomes 255
		// and then -1, matching a signed digest byte of -1. A non-hex pair makes Integer.valueOf
		// throw NumberFormatException, which is not caught here.
		for (int i = 0; i < 16; i++)
			if (digest[i] != Integer.valueOf(
			    licenseCode.substring(i * 2, i * 2 + 2),
			    16).byteValue())
				return false;

		// The fields change only after all 16 bytes match, so a failed check leaves the previous
		// license in place.
		this.company = company;
		this.contactEmail = contactEmail;
		this.licenseCode = licenseCode;
		this.licenseBytes = digest;
		return true;
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			// Hides the window without disposing it, so the components built once stay for the
			// next showDialog.
			frame.setVisible(false);
			return;
		}

		if (e.getSource() == saveButton) {
			FileDialog fileDialog =
			    new FileDialog(frame, Messages.SAVE_LICENSE_DIALOG_TITLE,
			        FileDialog.SAVE);
			fileDialog.setDirectory(lastDirectory);
			fileDialog.setFile(lastFileName);
			// show blocks until the file dialog closes; getFile is null when the user cancels.
			fileDialog.show();
			if (fileDialog.getFile() == null)
				return;
			lastDirectory = fileDialog.getDirectory();
			lastFileName = fileDialog.getFile();
			try {
				File file =
				    new File(fileDialog.getDirectory(), fileDialog.getFile());
				java.io.ObjectOutputStream oos =
				    new java.io.ObjectOutputStream(new java.io.FileOutputStream(
				        file));
				// Writes the whole object; the transient AWT fields and licenseBytes are skipped.
				// An IOException is ignored and falls through to the load check, which does not
				// match the save button.
				oos.writeObject(this);
				oos.close();
				return;
			}
			catch(IOException ioe) {
			}
		}

		if (e.getSource() == loadButton) {
			FileDialog fileDialog =
			    new FileDialog(frame, Messages.LOAD_LICENSE_DIALOG_TITLE,
			        FileDialog.LOAD);
			fileDialog.setDirectory(lastDirectory);
			fileDialog.setFile(lastFileName);
			fileDialog.show();
			if (fileDialog.getFile() == null)
				return;
			lastDirectory = fileDialog.getDirectory();
			lastFileName = fileDialog.getFile();
			try {
				File file = new File(lastDirectory, lastFileName);
				java.io.ObjectInputStream ois =
				    new java.io.ObjectInputStream(new java.io.FileInputStream(
				        file)) {
					// Refuses any class descriptor whose name is not LicenseDialog by throwing
					// InvalidClassException. The catch below swallows it, so the fields stay
					// unchanged.
					protected Class resolveClass(java.io.ObjectStreamClass desc)
					    throws IOException, ClassNotFoundException {
						if (!LicenseDialog.class.getName().equals(desc.getName()))
							throw new java.io.InvalidClassException(desc.getName());
						return super.resolveClass(desc);
					}
				};
				LicenseDialog prevLicense = (LicenseDialog) ois.readObject();
				ois.close();
				// The copied values are not checked here; whether they form a valid license is
				// decided by the next isLicenseValid call.
				company = prevLicense.company;
				contactEmail = prevLicense.contactEmail;
				licenseCode = prevLicense.licenseCode;
				companyField.setText(company);
				emailField.setText(prevLicense.contactEmail);
				codeField.setText(prevLicense.licenseCode);
				return;
			}
			catch(Exception err) {
			}
		}
	}
	/**
	 * When the check fails, prints three fixed lines instead of a license. Otherwise it prints the
	 * company line, then the new digest and the stored licenseBytes, each byte as a signed decimal
	 * followed by a separator.
	 */
	void writeLicense(PrintStream ps, String idlFileName) throws IOException {
		try {
			if (!isLicenseValid()) {
				ps.println(decodeString(""));
				ps.println(decodeString(""));
				ps.println(decodeString(""));
				return;
			}

			ps.println(decodeString("") + company
			    + decodeString(""));

			ByteArrayOutputStream digestBuffer = new ByteArrayOutputStream();

			String byteString =
			    decodeString("")
			        + company + decodeString("")
			        + idlFileName + decodeString("");
			byte bytes[] = byteString.getBytes();

			// company is non-empty after a passing check, so the array has at least one byte; that
			// first byte is replaced by 7 before hashing.
			bytes[0] = 7;

			ByteDigest bd = new ByteDigest();
			bd.reset();
			bd.update(bytes, bytes.length);
			// Feeds in the 16 bytes saved by isLicenseValid after the string, so the output
			// depends on the company, the IDL name and the license code together.
			bd.update(licenseBytes, 16);
			byte digest[] = bd.digest();

			ps.print(decodeString(""));
			for (int i = 0; i < digest.length; i++)
				ps.print("" + digest[i]
				    + decodeString(""));
			ps.println(decodeString(""));
			ps.print(decodeString(""));
			for (int i = 0; i < licenseBytes.length; i++)
				ps.print("" + licenseBytes[i]
				    + decodeString(""));
			ps.println(decodeString(""));
		}
		catch(Exception e) {
			// Any failure, including a bad hex pair in the code, is printed as a stack trace, and
			// the output simply stops where it failed.
			e.printStackTrace();
		}
	}
	void buildFrame() {
		//  Create the dialog once
		if (loadButton != null)
			return;
		// These components are transient, so a deserialized copy has null buttons and builds its
		// own window on first use.
		loadButton = new Button(Messages.LOAD);
		saveButton = new Button(Messages.SAVE);
		closeButton = new Button(Messages.CLOSE);
		frame = new Frame(Messages.LICENSE_INFORMATION);
		emailField = new TextField(contactEmail, 40);
		companyField = new TextField(company, 40);
		codeField = new TextField(licenseCode, 40);

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		// REMAINDER ends the grid row after each field, so each label shares a row with its field
		// and the button panel gets a row of its own.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1;
		frame.setLayout(gb);
		frame.add(new Label(Messages.COMPANY));
		frame.add(companyField);
		gb.setConstraints(companyField, gc);
		frame.add(new Label(Messages.CONTACT_EMAIL));
		frame.add(emailField);
		gb.setConstraints(emailField, gc);
		frame.add(new Label(Messages.LICENSE_CODE));
		frame.add(codeField);
		gb.setConstraints(codeField, gc);

		Panel panel = new Panel();
		// The Panel keeps its default FlowLayout, which ignores these constraint strings and lays
		// the buttons out left to right in the order they are added.
		panel.add(loadButton, decodeString(""));
		panel.add(saveButton, decodeString(""));
		panel.add(closeButton, decodeString(""));
		frame.add(panel);
		gb.setConstraints(panel, gc);

		frame.pack();

		// Listeners are added inside the once-only guard, so each event reaches this object once.
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		closeButton.addActionListener(this);
		emailField.addTextListener(this);
		companyField.addTextListener(this);
		codeField.addTextListener(this);
	}
	void showDialog() {
		buildFrame();
		// Save starts enabled only if the current text already validates.
		saveButton.setEnabled(isLicenseValid());
		frame.setVisible(true);
	}
/**
 * Same character-by-character XOR scheme, with the key chosen by index modulo 5 through the switch
 * below.
 */
private static String decodeString(String value) {
char[] str = value.toCharArray();
int len = str.length;
for(int ii = 0; ii < len; ii++) {
char character = str[ii];
int key = 0;
switch(ii % 5) {
case 0:
key = 38;
break;
case 1:
key = 62;
break;
case 2:
key = 69;
break;
case 3:
key = 13;
break;
default:
key = 5;
break;
}
str[ii] = (char)(character ^ key);
}
return new String(str);
}

}
