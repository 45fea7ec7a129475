/*
 * Builds and runs an AWT window that gathers a list of Java classes, an IDL name and an output
 * directory, then passes them with the current type map to Main.writeTypeLibrary. The constructor
 * fills a static default type map, lays out the input fields, checkboxes, buttons and a read-only
 * status line, and then tries to load saved settings without reporting failures. actionPerformed
 * sends each button to generation, directory browsing, settings save or load, the name editor, the
 * class list editor or the about box. Settings move between the text fields, the typeMap and
 * savedTypeMap tables and ClassInfo's UUID cache. Closing the window or pressing Close first saves
 * silently when auto-save is enabled and checked.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Log;
import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClassicMainDialog extends Frame implements ActionListener, WindowListener, ItemListener {
	/**
	 * Replaced with a fresh object on every save; loadSettingsFile uses its own local Settings, so
	 * loading never changes this field.
	 */
	Settings settings = new Settings();
	String settingsDir = "";
	/**
	 * Combined with settingsDir to form the File that both the save and load paths use; the file
	 * dialogs update both values when the user picks a file.
	 */
	String settingsFile = decryptString("");

	TextField classesField;
	TextField idlNameField;
	TextField outputDirectory;
	// We need to retain a copy of the active type map because
	// the user might just want to dump the analysis rather than actually
	// create a type library.
	Hashtable typeMap = defaultTypeMap;
	Hashtable savedTypeMap = new Hashtable();

	/**
	 * Only ever assigned from a deserialized Settings object in loadSettingsFile.
	 */
	java.util.Vector savedList = new java.util.Vector();

	Checkbox dumpAnalysis;
	Checkbox autoSaveSettings;
	TextField statusField;
	Button browseButton = new Button(decryptString(""));
	Button generateButton = new Button(Messages.GENERATE);
	Button aboutButton = new Button(Messages.ABOUT);
	Button closeButton = new Button(Messages.CLOSE);
	Button saveSettingsButton = new Button(Messages.SAVE_SETTINGS);
	Button loadSettingsButton = new Button(Messages.LOAD_SETTINGS);
	Button namesButton = new Button(Messages.NAMES);
	Button javaClassesButton = new Button(decryptString(""));

	public static void main(String[] args) {
		ClassicMainDialog dlg = new ClassicMainDialog();
		dlg.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, Version.getVersion()));
		dlg.setVisible(true);
	}

	/**
	 * Static, so every ClassicMainDialog constructed adds its entries again to the one shared
	 * table.
	 */
	private static Hashtable defaultTypeMap = new Hashtable();

	public ClassicMainDialog() {
		super();

		boolean v = GenNetClassLoader.verbose;
		// set up the default type map.
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), "");
		defaultTypeMap.put(decryptString(""), decryptString(""));
		defaultTypeMap.put(decryptString(""), decryptString(""));
		defaultTypeMap.put(decryptString(""), decryptString(""));
		defaultTypeMap.put(decryptString(""), decryptString(""));
		defaultTypeMap.put(decryptString(""), decryptString(""));
		defaultTypeMap.put(decryptString(""), decryptString(""));

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1.0d;

		Panel inputPanel = new Panel(gridBag);

		Panel panel = new Panel();

		Label label = new Label(Messages.JAVA_CLASSES_AND_INTERFACES);
		// The same decoded string is passed as the layout constraint for each of these panels.
		panel.add(label, decryptString(""));

		classesField = new TextField(10);

		panel.add(classesField);

		panel.add(javaClassesButton, decryptString(""));

		javaClassesButton.addActionListener(this);

		gridBag.setConstraints(panel, gridBagConstraints);
		inputPanel.add(panel);

		panel = new Panel();
		Label idlNameLabel = new Label(Messages.NAME_OF_GENERATED_IDL_FILE);
		panel.add(idlNameLabel, decryptString(""));

		idlNameField = new TextField(5);

		panel.add(idlNameField);

		gridBag.setConstraints(panel, gridBagConstraints);
		inputPanel.add(panel);

		panel = new Panel();
		Label outputDirLabel = new Label(Messages.OUTPUT_DIRECTORY);
		panel.add(outputDirLabel, decryptString(""));

		outputDirectory = new TextField("", 48);

		panel.add(outputDirectory);

		panel.add(browseButton, decryptString(""));
		browseButton.addActionListener(this);

		gridBag.setConstraints(panel, gridBagConstraints);
		inputPanel.add(panel);

		panel = new Panel();
		dumpAnalysis = new Checkbox(Messages.DUMP_ANALYSIS);
		panel.add(dumpAnalysis, decryptString(""));
		dumpAnalysis.addItemListener(this);
		autoSaveSettings = new Checkbox(Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
		panel.add(autoSaveSettings);
		autoSaveSettings.addItemListener(this);
		// Stays disabled until a settings file has been written or applied, so Close and window
		// closing cannot auto-save before a settings file location has been used.
		autoSaveSettings.setEnabled(false);

		gridBag.setConstraints(panel, gridBagConstraints);
		inputPanel.add(panel);

		Panel buttonPanel = new Panel();

		generateButton.addActionListener(this);
		buttonPanel.add(generateButton);

		aboutButton.addActionListener(this);
		buttonPanel.add(aboutButton);

		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		buttonPanel.add(saveSettingsButton);
		saveSettingsButton.addActionListener(this);

		loadSettingsButton.addActionListener(this);
		buttonPanel.add(loadSettingsButton);

		buttonPanel.add(namesButton);
		namesButton.addActionListener(this);

		GridBagLayout gridBag2 = new GridBagLayout();
		Panel panel2 = new Panel(gridBag2);

		gridBag2.setConstraints(buttonPanel, gridBagConstraints);
		panel2.add(buttonPanel);

		// A 1x1 grid makes the status field stretch across the full width of its panel.
		panel = new Panel(new GridLayout(1, 1));
		statusField = new TextField("", 20);

		statusField.setEditable(false);

		panel.add(statusField);

		gridBag2.setConstraints(panel, gridBagConstraints);
		panel2.add(panel);

		GridBagLayout gridBag3 = new GridBagLayout();
		setLayout(gridBag3);

		gridBag3.setConstraints(inputPanel, gridBagConstraints);
		gridBag3.setConstraints(panel2, gridBagConstraints);

		add(inputPanel);

		add(panel2);

		pack();

		addWindowListener(this);

		// Load previously saved settings, if any.
		loadSettingsFile(true); // silently

		if (Log.r != 0) {
			GenNetClassLoader.verbose = !v;
		}
	}

	/**
	 * There is one listener for all buttons, and it dispatches by event source. Generate does not
	 * return after it runs, but none of the later source checks can match it.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == generateButton) {
			// Generation goes ahead only when both the class list and the IDL name pass
			// validateInputs.
			if (!validateInputs()) {
				return;
			}

			try {
				Main.writeTypeLibrary(outputDirectory.getText(), classesField.getText(), idlNameField.getText(), statusField, typeMap);
			} catch (Exception e) {
				// Any failure from generation is shown in the status line rather than thrown out
				// of the event handler.
				statusField.setText(e + "");
				e.printStackTrace();
			}
		}

		if (event.getSource() == closeButton) {
			if (autoSaveSettings.isEnabled() && autoSaveSettings.getState()) {
				saveSettings(false); // silently
			}

			System.exit(0);
			return;
		}

		if (event.getSource() == browseButton) {
			// A SAVE-mode file dialog is used only to pick a folder: the file name is ignored, and
			// only getDirectory() is copied into the output field.
			FileDialog fd = new FileDialog(this, Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, FileDialog.SAVE);
			fd.setDirectory(outputDirectory.getText());
			fd.setFile(decryptString(""));
			fd.show();

			outputDirectory.setText(fd.getDirectory());
		} else {
			if (event.getSource() == saveSettingsButton) {
				saveSettings();
				return;
			}

			if (event.getSource() == loadSettingsButton) {
				loadSettings();
				return;
			}

			if (event.getSource() == namesButton) {
				showNames();
				return;
			}

			if (event.getSource() == javaClassesButton) {
				editJavaClasses();
				return;
			}

			if (event.getSource() == aboutButton) {
				showAbout();
				return;
			}
		}
	}

	/**
	 * Analyzes the current class list into a fresh table and opens NameMappingEditor on it
	 * together with typeMap, so edits made in the editor go into the table that generation and
	 * saving use.
	 */
	private void showNames() {
		try {
			Hashtable classesHash = Main.analyzeClasses(classesField.getText(), statusField, "", new Hashtable());
			new NameMappingEditor(this, classesHash, typeMap).setVisible(true);
			statusField.setText("");
		} catch (Exception e) {
			statusField.setText(e + "");

		}
	}

	/**
	 * The dialog edits the class list through a shared StringBuffer. Whatever the buffer holds
	 * after setVisible returns is written back to the field.
	 */
	private void editJavaClasses() {
		try {
			StringBuffer sb = new StringBuffer(classesField.getText());

			ClassListDialog dlg = new ClassListDialog(this, sb);

			dlg.setVisible(true);
			classesField.setText(sb + "");
			statusField.setText("");
		} catch (Exception e) {
			e.printStackTrace();
			statusField.setText(e + "");
		}
	}

	private void showAbout() {
		AboutDialog ab = new AboutDialog(this);
		ab.setVisible(true);
	}

	private void saveSettings() {
		saveSettings(true); // prompt for file
	}

	/**
	 * With prompt true, a file dialog asks where to save, and cancelling writes nothing. With
	 * prompt false, the current settingsDir and settingsFile are used. This is the silent
	 * auto-save path called from Close and windowClosing.
	 */
	private void saveSettings(boolean prompt) {
		if (prompt) {
			try {
				// Runs the class analysis before the UUID cache is read below, and discards any
				// Throwable so that saving goes ahead even when the class list cannot be analyzed.
				Main.analyzeClasses(classesField.getText(), statusField, "", new Hashtable());
			} catch (Throwable ignore) {
			}
		}

		settings = new Settings();
		settings.classes = classesField.getText();
		settings.idlName = idlNameField.getText();
		settings.outputDir = outputDirectory.getText();
		settings.typeMap = typeMap;
		settings.savedTypeMap = ClassInfo.getUuidCache();
		// The type library UUID is stored under the same key that loadSettingsFile later looks up
		// to restore Main.typelibUuid.
		settings.savedTypeMap.put("", Main.typelibUuid);

		if (prompt) {
			FileDialog fd = new FileDialog(this, Messages.SAVE_SETTINGS_DIALOG_TITLE, FileDialog.SAVE);

			fd.setDirectory(settingsDir);

			fd.setFile(settingsFile);

			fd.show();
			if (fd.getFile() == null) {
				return;
			}

			settingsDir = fd.getDirectory();

			settingsFile = fd.getFile();
			writeSettingsFile();
			if (!GenNetClassLoader.verbose) {
				return;
			}
		}

		writeSettingsFile();
	}

	/**
	 * Writes the settings object as text lines: header lines, the class list, the IDL name with
	 * Main.typelibUuid and the output directory, and the auto-save flag, followed by blocks for
	 * typeMap and savedTypeMap. On success it reports the canonical path and enables auto-save. On
	 * an IOException only the status line changes.
	 */
	private void writeSettingsFile() {
		boolean b = GenNetClassLoader.verbose;

		try {
			File file = new File(settingsDir, settingsFile);
			FileOutputStream fileOut = new FileOutputStream(file);
			PrintWriter pw = new PrintWriter(fileOut);

			pw.println(decryptString(""));
			pw.println(decryptString(""));
			pw.println(decryptString("") + settings.classes + decryptString(""));
			pw.println(decryptString("") + settings.idlName + decryptString("") + Main.typelibUuid + decryptString("") + settings.outputDir + decryptString(""));
			pw.println(decryptString("") + (autoSaveSettings.isEnabled() && autoSaveSettings.getState()) + decryptString(""));

			pw.println(decryptString(""));

			// A deserialized Settings can carry a null typeMap, so an empty table stands in for it
			// here and the keys loop below can still run.
			if (settings.typeMap == null) {
				settings.typeMap = new Hashtable();
			}

			Enumeration keys = settings.typeMap.keys();
			boolean f = b ? false : true;
			while (f) {
				if (!keys.hasMoreElements()) {
					break;
				}

				String fullName = keys.nextElement() + "";

				// The value is turned into text with + "", so a non-String value is written using
				// its toString form.
				String idl = settings.typeMap.get(fullName) + "";

				if (fullName.startsWith("")) {
					fullName = decryptString("") + fullName.substring("".length());
				}

				pw.println(decryptString("") + fullName + decryptString("") + idl + decryptString(""));
				f = true;
			}

			pw.println(decryptString(""));
			pw.println(decryptString(""));

			if (settings.savedTypeMap == null) {
				settings.savedTypeMap = new Hashtable();
			}

			keys = settings.savedTypeMap.keys();

			f = !b;
			while (f) {
				if (!keys.hasMoreElements()) {
					break;
				}

				String className = keys.nextElement() + "";
				Object o = settings.savedTypeMap.get(className);

				// Each savedTypeMap value written must be a String[] with at least three elements,
				// because indices 0, 1 and 2 are read. Values of any other type are skipped.
				if (o instanceof String[] && !b) {
					String data[] = (String[]) o;
					pw.println(decryptString("") + className + decryptString("") + data[0] + decryptString("") + data[1] + decryptString("") + data[2] + decryptString(""));
				}

				f = true;
			}

			pw.println(decryptString(""));
			pw.println(decryptString(""));

			pw.close();
			fileOut.close();

			statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, file.getCanonicalPath()));

			autoSaveSettings.setEnabled(true);
		} catch (IOException e) {
			statusField.setText(e + "");
		}
	}

	/**
	 * Lets the user pick a settings file, remembers its directory and name for later saves, and
	 * then loads it with errors shown in the status line. Cancelling leaves everything as it was.
	 */
	void loadSettings() {
		FileDialog fd = new FileDialog(this, Messages.LOAD_SETTINGS_DIALOG_TITLE, FileDialog.LOAD);
		fd.setDirectory(settingsDir);

		fd.setFile(settingsFile);
		fd.show();

		if (fd.getFile() == null) {
			return;
		}

		settingsDir = fd.getDirectory();
		settingsFile = fd.getFile();

		loadSettingsFile(false); // report errors
	}

	/**
	 * Copies parsed text settings into the dialog. For the IDL name, output directory and UUID,
	 * getOrDefault keeps the current value when an attribute is missing. The two name maps replace
	 * typeMap and savedTypeMap outright, and the member map also becomes ClassInfo's UUID cache.
	 */
	private void applySettings(SettingsParser parser) {
		ParsedSettings parsedSettings = new ParsedSettings(parser);

		classesField.setText(parsedSettings.firstEntry.text);
		idlNameField.setText(parsedSettings.secondEntry.attributes.getOrDefault(decryptString(""), idlNameField.getText()) + "");
		outputDirectory.setText(parsedSettings.secondEntry.attributes.getOrDefault(decryptString(""), outputDirectory.getText()) + "");
		Main.typelibUuid = parsedSettings.secondEntry.attributes.getOrDefault(decryptString(""), Main.typelibUuid) + "";
		typeMap = parsedSettings.classNameMap;
		savedTypeMap = parsedSettings.memberNameMap;
		ClassInfo.setUuidCache(savedTypeMap);
		autoSaveSettings.setEnabled(true);
		// The checkbox is ticked only when the third entry's text equals the decoded constant
		// exactly.
		autoSaveSettings.setState(parsedSettings.thirdEntry.text.equals(decryptString("")));
	}

	// When preset is true, a failure to load is not reported
	void loadSettingsFile(boolean preset) {
		String path = "";
		Settings settings = new Settings();

		try {
			File file = new File(settingsDir, settingsFile);
			path = file.getPath();
			FileInputStream file_in = new FileInputStream(file);
			if (path.toLowerCase().endsWith(decryptString(""))) {
				// Gives the parser up to two characters of pushback on the decoded file text.
				PushbackReader in = new PushbackReader(new InputStreamReader(file_in), 2);
				SettingsParser parser = new SettingsParser(in);
				in.close();
				applySettings(parser);
				if (!GenNetClassLoader.verbose) {
					statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, path));
					return;
				}
			}

			// Overriding resolveClass makes every class named in the stream pass isSettingsType
			// before it is loaded. Any other class aborts the read with InvalidClassException,
			// which the catch below reports.
			ObjectInputStream in = new ObjectInputStream(file_in) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isSettingsType(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected type in settings file");
					}
					return super.resolveClass(desc);
				}
			};
			settings = (Settings) in.readObject();
			in.close();

			classesField.setText(settings.classes);
			idlNameField.setText(settings.idlName);
			outputDirectory.setText(settings.outputDir);
			// These fields are copied as they were read, so typeMap or savedTypeMap can become
			// null when the stored object had none.
			typeMap = settings.typeMap;
			savedTypeMap = settings.savedTypeMap;
			savedList = settings.savedList;

			if (settings.savedTypeMap != null) {
				ClassInfo.setUuidCache(settings.savedTypeMap);

				Object o = settings.savedTypeMap.get("");

				if (o != null) {
					Main.typelibUuid = (String) o;
				}
			}

			file_in.close();
		} catch (Exception e) {
			if (preset) {
				return; // not an error; simply no previously saved settings
			}

			statusField.setText(e + "");
			return;
		}

		statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, path));
	}

	// Settings files hold a Settings object built from java.lang and java.util values
	private static boolean isSettingsType(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (i >= name.length() || name.charAt(i) != 'L') {
				return true; // array of a primitive type
			}
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.equals(Settings.class.getName()) || name.startsWith("java.lang.") || name.startsWith("java.util.");
	}

	public void windowOpened(WindowEvent event) {
	}

	/**
	 * Does the same as the Close button: it saves silently if auto-save is enabled and checked,
	 * then exits the JVM.
	 */
	public void windowClosing(WindowEvent event) {
		if (autoSaveSettings.isEnabled() && autoSaveSettings.getState()) {
			saveSettings(false);
		}

		System.exit(0);
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}

	/**
	 * Reports only the first problem it finds in the status line. The input is trimmed first, so
	 * "lib " is accepted, while "my lib" or a name containing a tab is rejected.
	 */
	private boolean validateInputs() {
		String classes = classesField.getText().trim();
		String idlName = idlNameField.getText().trim();

		if (classes.length() == 0) {
			statusField.setText(decryptString(""));
			return false;
		}

		if (idlName.trim().length() == 0) {
			statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
			return false;
		}

		if (idlName.indexOf(' ') != -1 || idlName.indexOf('\t') != -1) {
			statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
			return false;
		}

		return true;
	}

	/**
	 * Both checkboxes send their events here. Whichever one changed, the debug flag is taken from
	 * dumpAnalysis and defaultStyle is set to true.
	 */
	public void itemStateChanged(ItemEvent event) {
		ClassInfo.debug = dumpAnalysis.getState();
		ClassInfo.defaultStyle = true;
	}
	
	/**
	 * XORs each character with a key that cycles every five positions (i % 5 picks one of five
	 * constants). The output has the same length as the input, and an empty input gives an empty
	 * string. Because XOR undoes itself, running the method twice gives back the original text.
	 */
	private static String decryptString(String s) {
		int len;
		char dch[] = s.toCharArray();
		
		for (int i = 0, limit = (len = dch.length); i < limit; i++) {
			int decKey;
			
			switch (i % 5) {
			case 0:
				decKey = 0x05;
				break;
			
			case 1:
				decKey = 0x69;
				break;
			
			case 2:
				decKey = 0x5c;
				break;
			
			case 3:
				decKey = 0x25;
				break;
			
			default:
				decKey = 0x68;
				
			}
			
			int j = i;
			dch[j] = (char)(dch[j] ^ decKey);
		}
		
		return new String(dch);
	}
}
