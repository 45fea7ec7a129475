/*
 * Runs the desktop front end that picks Java classes from a class tree, names an output directory
 * and library, and hands them to Main to write a type library. The constructor lays out the Swing
 * components, fills a static table of default renames and then loads a saved settings file
 * quietly. Button, menu and window events all come back to this object, which branches on the
 * event source. Settings travel through the shared renames table, ClassInfo's UUID cache and
 * Main.typelibUuid. They are saved as text and loaded either as text or as a serialized Settings
 * object.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Main window and its own listener for actions, window events and checkbox items, so all UI wiring
 * funnels into the handlers below.
 */
public class MainDialog
        extends JFrame
        implements ActionListener, WindowListener, ItemListener {
    /**
     * Snapshot rebuilt on each save; writeSettingsFile reads from it rather than from the fields
     * directly.
     */
    Settings settings = new Settings();
    String settingsDir = ""; // $NON-NLS-1$
    /**
     * Name of the settings file inside settingsDir; the startup read in the constructor looks for
     * this name, and each save or load dialog replaces it with the chosen file.
     */
    String settingsFileName = decodeString(""); // $NON-NLS-1$

    JTextField libraryNameField;
    JTextField outputDirField;
    /**
     * Starts out as the very same object as the static defaults table, so the entries the
     * constructor puts there appear here until a load assigns a different table.
     */
    Hashtable renames = defaults;
    Hashtable typelibProperties = new Hashtable();
    /**
     * Only ever assigned from a deserialized Settings object; the text writer does not output it.
     */
    Vector savedEntries = new Vector();

    TextField statusField;

    JButton browseButton = new JButton(decodeString("")); // $NON-NLS-1$

    JButton generateButton = new JButton(Messages.GENERATE);
    JButton exitButton = new JButton(decodeString(""));
    JButton addClasspathButton = new JButton(decodeString(""));

    JMenuItem aboutItem = new JMenuItem(Messages.ABOUT);
    JMenuItem exitItem = new JMenuItem(decodeString(""));
    JMenuItem saveSettingsItem = new JMenuItem(Messages.SAVE_SETTINGS);
    JMenuItem loadSettingsItem = new JMenuItem(Messages.LOAD_SETTINGS);
    JMenuItem showNamesItem = new JMenuItem(Messages.NAMES);
    /**
     * Both checkbox items report to itemStateChanged, which reads only this one's state.
     */
    JCheckBoxMenuItem fileOptionItem;
    JCheckBoxMenuItem saveOnExitItem;

    ClassTreeViewPanel classTreePanel = null;
    String lastDirectory = "";

    /**
     * Static and shared by every MainDialog; each constructor call re-puts the same keys,
     * overwriting rather than duplicating them.
     */
    private static Hashtable defaults = new Hashtable();

    /**
     * Starts the application with the main dialog.
     */
    public static void main(String args[]) {
        // A failure to set the look and feel is ignored, leaving Swing's default in place.
        try {
            UIManager.setLookAndFeel(decodeString(""));
        } catch (Exception e) {
        }

        MainDialog dialog = new MainDialog();
        dialog.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, Version.getVersion()));

        dialog.setVisible(true);
    }

    /**
     * Builds the whole window and loads settings last, because readSettingsFile writes into the
     * text fields, the tree panel and saveOnExitItem, which must already exist.
     */
    public MainDialog() {
        // Default renames.
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));

        setIconImage(Toolkit.getDefaultToolkit().getImage(
                getClass().getResource(decodeString(""))));

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // Main panel
        JPanel panel = new JPanel(new GridBagLayout());
        // The compound border adds a fixed inner padding of 2, 5, 3 and 4 pixels inside the titled
        // frame.
        panel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(decodeString("")),
                new EmptyBorder(2, 5, 3, 4)));
        classTreePanel = new ClassTreeViewPanel();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 3;
        // The class tree fills three columns of row 0 and takes all spare space through its
        // weights of 1.0.
        panel.add(classTreePanel, gbc);
        java.io.File f = null;
        // Attempt to get directory from which it was loaded.
        String directory = null;
        try {
            Object o = new Object();
            // Derives a path from the resource URL of the Object class; if getResource returns
            // null, the resulting exception is caught and directory stays null.
            String jarPath = o.getClass().getResource("").getFile(); // $NON-NLS-1$
            // Drops the first six characters and everything from the '!' onward; when there is no
            // '!', indexOf gives -1, substring throws, and the fallback below is used instead.
            jarPath = jarPath.substring(6, jarPath.indexOf('!'));
            directory = jarPath;
        } catch (Exception ex) {
        }

        // Fall back to a directory derived from a system property.
        try {
            // Runs only when the attempt above failed, building the directory from a system
            // property plus a fixed suffix.
            if (directory == null) {
                String baseDir = System.getProperties().getProperty(decodeString(""));
                f = new File(baseDir + decodeString(""));
                directory = f.getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Whichever directory was found is registered as a jar entry before the current directory
        // is added as a path.
        if (directory != null)
            classTreePanel.addJar(directory, directory + decodeString(""));

        f = new java.io.File(".");
        String currentDir = f.getAbsolutePath();
        // getAbsolutePath of "." ends in the dot, so removing the last character leaves a trailing
        // separator, e.g. "/work/proj/." becomes "/work/proj/".
        currentDir = currentDir.substring(0, currentDir.length() - 1);

        classTreePanel.addPath(currentDir, currentDir + decodeString(""));

        // Button to add entries to the classpath.
        JPanel addCpPanel = new JPanel(new GridBagLayout());
        addClasspathButton.addActionListener(this);
        addCpPanel.add(addClasspathButton, new GridBagConstraints(0, 0, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
        addCpPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0,
                1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // The same GridBagConstraints object is reused throughout, so every field that a later add
        // depends on is set again explicitly here.
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.gridwidth = 1;
        panel.add(addCpPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        // NORTHWEST and the insets apply only to the label; both are reset before the text field
        // is added.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 0, 1, 0);
        panel.add(new Label(Messages.OUTPUT_DIRECTORY), gbc);
        // The output directory defaults to the current directory computed above.
        outputDirField = new JTextField(currentDir, 48);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        panel.add(outputDirField, gbc);
        browseButton.addActionListener(this);
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 2, 0, 0);
        panel.add(browseButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(0, 0, 0, 0);
        panel.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE), gbc);
        libraryNameField = new JTextField(5);
        libraryNameField.setText(decodeString(""));
        gbc.gridx = 1;
        gbc.gridy = 2;
        // gridwidth 2 lets the library name field span the field and browse-button columns of row
        // 1.
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        panel.add(libraryNameField, gbc);

        // Button panel.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        exitButton.addActionListener(this);
        // buttonPanel uses FlowLayout, so these constraint changes do not place the buttons; they
        // only carry over into the next adds to the content pane.
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        buttonPanel.add(exitButton);
        generateButton.addActionListener(this);
        gbc.gridx = 1;
        buttonPanel.add(generateButton);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(1, 1, 1, 1);
        // The content pane stacks the main panel, the buttons and the status field in rows 1, 2
        // and 3, and only the main panel grows vertically.
        getContentPane().add(panel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.weighty = 0;
        gbc.weightx = 0;
        getContentPane().add(buttonPanel, gbc);

        statusField = new TextField("", 20);
        // The status field is read-only and serves as the message sink for the whole dialog and
        // for Main.
        statusField.setEditable(false);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.SOUTH;
        getContentPane().add(statusField, gbc);

        // Menu.
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(decodeString(""));
        JMenu optionsMenu = new JMenu(decodeString(""));
        JMenu helpMenu = new JMenu(decodeString(""));
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);
        menuBar.add(helpMenu);
        this.setJMenuBar(menuBar);

        // File menu.
        fileMenu.add(saveSettingsItem);
        fileMenu.add(loadSettingsItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);
        exitItem.addActionListener(this);

        saveSettingsItem.addActionListener(this);
        loadSettingsItem.addActionListener(this);

        // Options menu.
        fileOptionItem = new JCheckBoxMenuItem(decodeString(""));
        fileOptionItem.addItemListener(this);
        optionsMenu.add(fileOptionItem);
        saveOnExitItem = new JCheckBoxMenuItem(decodeString(""));
        saveOnExitItem.addItemListener(this);
        // Save-on-exit stays disabled until a settings file has been written or loaded, since both
        // paths enable it.
        saveOnExitItem.setEnabled(false);
        optionsMenu.add(saveOnExitItem);
        optionsMenu.add(showNamesItem);
        showNamesItem.addActionListener(this);

        helpMenu.add(aboutItem);
        aboutItem.addActionListener(this);

        this.setSize(500, 400);

        addWindowListener(this);

        // Quiet mode, so a missing or unreadable settings file at startup leaves the status line
        // untouched.
        readSettingsFile(true);
    }

    /**
     * Handles action events.
     */
    public void actionPerformed(ActionEvent ae) {
        // Dispatches on the event source; generate and exit are checked with separate ifs, the
        // other sources through the else-if chain below.
        if (ae.getSource() == generateButton) {
            if (!validateInput())
                return;
            try {
                // The class loader is rebuilt from the current classpath before every generation,
                // so entries added since the last run are picked up.
                GenNetClassLoader.createClassLoader(classTreePanel.getSaneClasspath());
                String libraryName = libraryNameField.getText();
                // Only the part before the first dot is used, e.g. "Lib.x" becomes "Lib";
                // validateInput applies the same cut and also trims.
                if (libraryName.indexOf('.') != -1)
                    libraryName = libraryName.substring(0, libraryName.indexOf('.'));
                Main.writeTypeLibrary(outputDirField.getText(),
                        classTreePanel.getSelectedClassesCommaSeparatedList(),
                        libraryName, statusField, renames);
            } catch (Exception e) {
                // Any failure, whether from the class loader or from Main, is shown as the
                // exception's toString in the status field.
                statusField.setText(e + "");
            }
        }

        // The exit button quits without consulting save-on-exit, unlike the menu item and window
        // close.
        if (ae.getSource() == exitButton)
            System.exit(0);

        if (ae.getSource() == exitItem) {
            // Saves only when the option has been enabled by an earlier save or load and is also
            // ticked.
            if (saveOnExitItem.isEnabled() && saveOnExitItem.isSelected())
                saveSettings(false);
            System.exit(0);
        }

        if (ae.getSource() == browseButton) {
            JFileChooser fc = new JFileChooser(Messages.OUTPUT_DIRECTORY_DIALOG_TITLE);
            // The chooser starts at whatever path is typed in the output field.
            fc.setCurrentDirectory(new File(outputDirField.getText()));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int rc = fc.showDialog(this, decodeString(""));
            if (rc == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fc.getSelectedFile();
                outputDirField.setText(selectedFile.getAbsolutePath());
            }
        } else if (ae.getSource() == saveSettingsItem) {
            saveSettingsAs();
        } else if (ae.getSource() == loadSettingsItem) {
            loadSettings();
        } else if (ae.getSource() == showNamesItem) {
            // The loader is created before showNames so that analyzing the selected classes can
            // load them from the current classpath.
            GenNetClassLoader.createClassLoader(classTreePanel.getSaneClasspath());
            showNames();
        } else if (ae.getSource() == addClasspathButton) {
            JFileChooser fc = new JFileChooser(new File(lastDirectory).getAbsolutePath());
            fc.setFileFilter(new ExtensionFileFilter(decodeString(""), decodeString("")));
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

            int rc = fc.showOpenDialog(this);
            if (rc == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                String fileName = file.getAbsolutePath();
                String extension = "";
                // Names shorter than four characters keep an empty extension and fall through to
                // the plain path branch.
                if (fileName.length() >= 4)
                    extension = fileName.substring(fileName.length() - 4, fileName.length());
                // The case-insensitive match on the last four characters decides between
                // registering a jar and registering a plain path.
                if (extension.equalsIgnoreCase(decodeString(""))) {
                    classTreePanel.addJar(fileName, fileName);
                    if (GenNetClassLoader.verbose) {
                        classTreePanel.addPath(fileName, fileName);
                    }
                } else
                    classTreePanel.addPath(fileName, fileName);
            }

            // Remembered even when the dialog was cancelled, so the next chooser opens where the
            // user last browsed.
            lastDirectory = fc.getCurrentDirectory().getAbsolutePath();
        } else if (ae.getSource() == aboutItem) {
            showAbout();
            return;
        }
    }

    /**
     * Displays a dialog box showing the names used in the typelibrary such as
     * method and parameter names.
     */
    private void showNames() {
        try {
            // Analyzes the selected classes with a fresh empty table and passes the result,
            // together with the live renames table, to the mapping dialog.
            Hashtable analyzedClasses = Main.analyzeClasses(classTreePanel.getSelectedClassesCommaSeparatedList(),
                    statusField, "",
                    new Hashtable());
            NameMappingDialog dialog = new NameMappingDialog(this, analyzedClasses, renames);
            dialog.setVisible(true);
            statusField.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure prints the stack trace and shows the exception text, and the dialog is not
            // opened.
            statusField.setText(e + "");
        }
    }

    /**
     * The about dialog.
     */
    private void showAbout() {
        AboutDialog d = new AboutDialog(this);
        d.setVisible(true);
    }

    private void saveSettingsAs() {
        saveSettings(true);
    }

    /**
     * Interactive mode runs a class analysis first and then asks for a file; non-interactive mode,
     * used on exit, writes straight to the current settingsDir and settingsFileName.
     */
    private void saveSettings(boolean interactive) {
        if (interactive) {
            try {
                // The analysis result is discarded and any Throwable is swallowed, so the save
                // goes ahead even when analysis fails.
                Main.analyzeClasses(classTreePanel.getSelectedClassesCommaSeparatedList(),
                        statusField, "",
                        new Hashtable());
            } catch (Throwable t) {
            }
        }
        settings = new Settings();
        settings.classes = classTreePanel.getSelectedClassesCommaSeparatedList();
        settings.libraryName = libraryNameField.getText();
        settings.outputDir = outputDirField.getText();
        settings.renames = renames;
        // Takes the table returned by ClassInfo's UUID cache and adds the current library UUID
        // under the empty-string key, the same key readSettingsFile looks up after deserializing.
        settings.typelibProperties = ClassInfo.getUuidCache();
        settings.typelibProperties.put("", Main.typelibUuid);

        if (interactive) {
            // Ask the user for the file to save the settings to.
            JFileChooser fc = new JFileChooser(Messages.SAVE_SETTINGS_DIALOG_TITLE);
            fc.setCurrentDirectory(new File(settingsDir));
            fc.setSelectedFile(new File(settingsFileName));
            fc.setFileFilter(new ExtensionFileFilter(decodeString(""), decodeString("")));
            int rc = fc.showDialog(this, decodeString(""));
            // Cancelling leaves the settings file name and directory unchanged and writes nothing.
            if (rc != JFileChooser.APPROVE_OPTION)
                return;
            settingsDir = fc.getCurrentDirectory().getAbsolutePath();
            settingsFileName = fc.getSelectedFile().getName();
            // After an interactive write the method returns, unless GenNetClassLoader.verbose is
            // set, in which case control falls through to the write below.
            writeSettingsFile();
            // Don't bail if GenNetClassLoader.verbose is true.
            if (!GenNetClassLoader.verbose)
                return;
        }
        writeSettingsFile();
    }

    /**
     * Writes settings as text: the header lines, the selected classes, the library name with UUID
     * and output directory, the save-on-exit flag, one line per rename, one line per class UUID
     * entry, and the classpath.
     */
    private void writeSettingsFile() {
        // The verbose flag changes how the loops below start and whether the class UUID lines are
        // written.
        boolean writeDebugInfo = GenNetClassLoader.verbose;

        try {
            File file = new File(settingsDir, settingsFileName);
            FileOutputStream fileOut = new FileOutputStream(file);
            PrintWriter out = new PrintWriter(fileOut);

            out.println(decodeString(""));
            out.println(decodeString(""));
            out.println(decodeString("") + settings.classes + decodeString(""));
            out.println(decodeString("") + settings.libraryName +
                    decodeString("") + Main.typelibUuid +
                    decodeString("") + settings.outputDir +
                    decodeString(""));
            // Writes the same enabled-and-selected test that exit and window close use.
            out.println(decodeString("") + (saveOnExitItem.isEnabled() && saveOnExitItem.isSelected()) + decodeString(""));
            out.println(decodeString(""));
            // A null renames table, as a deserialized Settings can supply, is replaced by an empty
            // one so that enumeration works.
            if (settings.renames == null)
                settings.renames = new Hashtable();
            Enumeration keys = settings.renames.keys();
            // With writeDebugInfo set, the first key is read without checking.
            boolean skipCheck = writeDebugInfo;
            while (skipCheck || keys.hasMoreElements()) {
                skipCheck = false;
                String key = keys.nextElement() + "";
                // Keys are converted with + "" and looked up by that string; values are written in
                // the same way.
                String value = settings.renames.get(key) + "";
                if (key.startsWith(""))
                    key = decodeString("") + key.substring("".length());
                out.println(decodeString("") + key + decodeString("")
                        + value + decodeString(""));
            }
            out.println(decodeString(""));
            out.println(decodeString(""));
            if (settings.typelibProperties == null)
                settings.typelibProperties = new Hashtable();
            keys = settings.typelibProperties.keys();
            skipCheck = writeDebugInfo;
            while (skipCheck || keys.hasMoreElements()) {
                skipCheck = false;
                String classNameKey = keys.nextElement() + "";
                Object classNameValue = settings.typelibProperties.get(classNameKey);
                // Acts as an if with break: only entries whose value is a String[] are written,
                // using elements 0 to 2, so the plain UUID string stored under the empty key is
                // skipped here and comes out on the library line instead.
                while (classNameValue instanceof String[]) {
                    String[] values = (String[]) classNameValue;
                    if (writeDebugInfo)
                        break;
                    out.println(decodeString("") + classNameKey + decodeString("")
                            + values[0] + decodeString("")
                            + values[1] + decodeString("") + values[2] +
                            decodeString(""));
                    break;
                }
            }
            // With writeDebugInfo false the body runs exactly once, writing the classpath and then
            // closing the streams.
            do {
                out.println(decodeString(""));
                out.println(decodeString("") +
                        classTreePanel.getSaneClasspathString() + decodeString(""));
                out.println(decodeString(""));

                // Close the stream.
                out.close();
                fileOut.close();

                statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, file.getCanonicalPath()));
                // A successful write is what first makes save-on-exit available.
                saveOnExitItem.setEnabled(true);
            } while (writeDebugInfo);
        } catch (IOException e) {
            // Only IOExceptions are caught here; any other exception thrown while writing goes to
            // the caller.
            statusField.setText(e + "");
        }
    }

    /**
     * Loads the settings from a file. Asks the user for the file name.
     */
    void loadSettings() {
        // On approval the chosen directory and name become the current settings file for later
        // saves as well as for this load.
        JFileChooser fc = new JFileChooser(Messages.LOAD_SETTINGS_DIALOG_TITLE);
        fc.setCurrentDirectory(new File(settingsDir));
        fc.setSelectedFile(new File(settingsFileName));
        fc.setFileFilter(new ExtensionFileFilter(decodeString(""), decodeString("")));
        int rc = fc.showDialog(this, decodeString(""));
        if (rc == JFileChooser.APPROVE_OPTION) {
            settingsDir = fc.getCurrentDirectory().getAbsolutePath();
            settingsFileName = fc.getSelectedFile().getName();
            readSettingsFile(false);
            // Don't bail if GenNetClassLoader.verbose is true.
            if (!GenNetClassLoader.verbose)
                return;
        }
    }

    /**
     * Applies the settings stored in the SettingsParser.
     */
    private void applySettings(SettingsParser parser) {
        // Wraps the parser's entries; optionalEntry may be null, but the first, second and third
        // entries are used without a null check.
        ParsedSettings ps = new ParsedSettings(parser);

        // Without an optional entry, the classpath in the tree panel is left as it is.
        if (ps.optionalEntry != null)
            classTreePanel.setClasspath(ps.optionalEntry.text);

        classTreePanel.setClassesSelected(ps.firstEntry.text);
        // getOrDefault keeps the current field text when the attribute is absent, and + "" turns
        // the stored value into a String.
        libraryNameField.setText(ps.secondEntry.attributes.getOrDefault(decodeString(""), libraryNameField.getText()) + "");
        outputDirField.setText(ps.secondEntry.attributes.getOrDefault(decodeString(""), outputDirField.getText()) + "");
        Main.typelibUuid = ps.secondEntry.attributes.getOrDefault(decodeString(""), Main.typelibUuid) + "";
        // Replaces the reference, so from here on renames no longer shares the object with the
        // static defaults table.
        renames = ps.classNameMap;
        typelibProperties = ps.memberNameMap;
        // The loaded member map becomes ClassInfo's UUID cache, the same cache that saveSettings
        // reads back through getUuidCache.
        ClassInfo.setUuidCache(typelibProperties);
        saveOnExitItem.setEnabled(true);
        // The option is enabled and then ticked only when the third entry's text equals the fixed
        // decoded value.
        saveOnExitItem.setSelected(ps.thirdEntry.text.equals(decodeString("")));
    }

    /**
     * Reads the settings file and displays any error messages in the status
     * field.
     * <p/>
     * If quiet is true, then no error messages are displayed.
     */
    void readSettingsFile(boolean quiet) {
        // Starts from a fresh Settings object so that an aborted read leaves the dialog's fields
        // unchanged.
        Settings tempSettings = new Settings();
        String fileName = "";

        // The labelled block lets the text path skip the serialized reader with break read and
        // still reach the success message at the end.
        read:
        {
            try {
                File file = new File(settingsDir, settingsFileName);
                fileName = file.getPath();
                FileInputStream fileIn = new FileInputStream(file);

                // The file name, lower-cased, chooses the format: a matching suffix is parsed as
                // text, and anything else is read as a serialized Settings object.
                if (fileName.toLowerCase().endsWith(decodeString(""))) {
                    // Read as text file.
                    PushbackReader input =
                            new PushbackReader(new InputStreamReader(fileIn), 2);
                    SettingsParser parser = new SettingsParser(input);
                    input.close();
                    applySettings(parser);
                    // Don't bail if GenNetClassLoader.verbose is true.
                    if (!GenNetClassLoader.verbose)
                        break read;
                }

                // resolveClass is overridden so that each class named in the stream is checked
                // with isSettingsClass before it is loaded; a rejected name raises
                // InvalidClassException, which the catch below reports.
                ObjectInputStream in = new ObjectInputStream(fileIn) {
                    protected Class resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!isSettingsClass(desc.getName()))
                            throw new InvalidClassException(desc.getName());
                        return super.resolveClass(desc);
                    }
                };
                // A stream holding some other allowed type fails this cast, and that
                // ClassCastException is handled by the same catch.
                tempSettings = (Settings) in.readObject();
                in.close();

                classTreePanel.setClassesSelected(tempSettings.classes);
                libraryNameField.setText(tempSettings.libraryName);
                outputDirField.setText(tempSettings.outputDir);
                renames = tempSettings.renames;
                typelibProperties = tempSettings.typelibProperties;
                savedEntries = tempSettings.savedEntries;

                // Older or partial objects may carry no table; in that case ClassInfo's cache and
                // Main.typelibUuid keep their current values.
                if (tempSettings.typelibProperties != null) {
                    ClassInfo.setUuidCache(tempSettings.typelibProperties);
                    Object o = tempSettings.typelibProperties.get("");
                    if (o != null)
                        Main.typelibUuid = (String) o;
                }

                // Close the stream.
                fileIn.close();
            } catch (Exception e) {
                // Any failure is reported only when not quiet, and the early return skips the
                // loaded-from message.
                if (!quiet)
                    statusField.setText(e + "");
                return;
            }
        }

        // Reached only after a successful text or serialized load, and reports the path that was
        // built from settingsDir and settingsFileName.
        statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, fileName));
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window follows the same rule as the exit menu item: save only when the
        // option is enabled and selected.
        if (saveOnExitItem.isEnabled() && saveOnExitItem.isSelected())
            saveSettings(false);
        System.exit(0);
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Checks for valid user input.
     */
    private boolean validateInput() {
        // Checks run in order: no classes selected, then an empty name, then whitespace; the first
        // failure sets the status and returns false.
        String classes = classTreePanel.getSelectedClassesCommaSeparatedList();
        // Trimmed and cut at the first dot before checking, e.g. " My Lib.x " becomes "My Lib",
        // which fails the whitespace test.
        String libraryName = libraryNameField.getText().trim();
        if (libraryName.indexOf('.') != -1)
            libraryName = libraryName.substring(0, libraryName.indexOf('.'));

        if (classes.length() == 0) {
            statusField.setText(decodeString(""));
            return false;
        }

        // A name starting with a dot, such as ".x", is cut to an empty string and reported as not
        // specified.
        if (libraryName.trim().length() == 0) {
            statusField.setText(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
            return false;
        }

        if (libraryName.indexOf(' ') != -1 || libraryName.indexOf('\t') != -1) {
            statusField.setText(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
            return false;
        }

        return true;
    }

    /**
     * Handles the ItemEvent of the options checkboxes.
     */
    public void itemStateChanged(ItemEvent ie) {
        // Runs for either checkbox, but always reads fileOptionItem, so toggling save-on-exit
        // simply reapplies the same debug state.
        ClassInfo.debug = fileOptionItem.getState();
        // Set to true on every change, whichever item fired the event.
        ClassInfo.defaultStyle = true;
    }

    /**
     * Tells whether a class may occur in a stored Settings object: classes of
     * this program's package, java.lang, java.util, and arrays of these or of
     * primitives.
     */
    private static boolean isSettingsClass(String name) {
        // Counts the leading '[' characters of an array descriptor, e.g. "[[Ljava.lang.String;"
        // gives dims 2.
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[')
            dims++;
        if (dims > 0) {
            // An array whose element code is not 'L', such as "[I", is a primitive array and is
            // accepted outright.
            if (dims >= name.length() || name.charAt(dims) != 'L')
                return true;
            // Strips the brackets, the 'L' and the trailing ';', so the example yields
            // "java.lang.String", whose package java.lang is accepted.
            name = name.substring(dims + 1, name.length() - 1);
        }
        String own = MainDialog.class.getName();
        // Keeps the trailing dot, so only names inside this package or its subpackages match, not
        // packages that merely share the prefix.
        String ownPackage = own.substring(0, own.lastIndexOf('.') + 1);
        if (name.startsWith(ownPackage))
            return true;
        int dot = name.lastIndexOf('.');
        // Names without a dot fall into the default package and are rejected; java.lang and
        // java.util are matched by their direct members only, not subpackages.
        String pkg = dot == -1 ? "" : name.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }

    /**
     * XORs each character with a key chosen by its position modulo 5: 27 for remainders 0 and 1, 2
     * for 2, 44 for 3 and 28 for 4. Index 7, for example, is XORed with 2. The length never
     * changes, and applying the method twice gives back the input.
     */
    private static String decodeString(String def) {
        char ac[] = def.toCharArray();
        for (int i = 0, length = ac.length; i < length; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 == 3 ? 44 : i % 5 == 2 ? 2 : 28 : 27 : 27;

        return new String(ac);
    }
}
