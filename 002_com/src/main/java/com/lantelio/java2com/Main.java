/*
 * Turns a set of Java classes into a COM type library description (an IDL file) plus a dispatch
 * source file and per-class wrapper files, driven either by a settings file on the command line or
 * by a GUI. main parses the settings, sets the class path and UUID cache, then calls
 * writeTypeLibrary, which calls analyzeClasses to fill the shared static queue and result table
 * before writing its output. Struct classes, read from a system property when the class loads, are
 * left out of the dispatch name list and get field accessors instead. Literal strings pass through
 * decrypt, a repeating five-key XOR.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Main class of the type library builder.
 * Supports both command line and GUI interfaces.
 */
public class Main {

	/** The help message text */
	private static final String helpMessage = Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion());

	/**
	 * Work queue of classes waiting for analysis; analyzeClasses replaces it on each call and
	 * takes from its front until it is empty.
	 */
	public static Vector classesToAnalyze;
	/**
	 * Maps each analyzed Class to its ClassInfo; analyzeClasses replaces it on each call and
	 * returns it.
	 */
	public static Hashtable classesAnalyzed;
	/**
	 * Starts as a fresh random UUID; main replaces it with the settings value when that attribute
	 * is present, and it is written into the IDL header and passed to the struct field accessors.
	 */
	public static String typelibUuid = new Uuid().toString();
	/**
	 * Classes named in a system property, filled by the static initializer below before any other
	 * code here runs.
	 */
	public static Vector structClasses = new Vector();


	/** Set when the corresponding system property is defined; enables saving the name mappings */
	public static boolean mapAll = System.getProperties().getProperty(decrypt("")) != null;

	// reads the semicolon-separated struct class names from a system property
	static {
		// Any failure while reading the property is swallowed, so a bad value only leaves
		// structClasses shorter.
		try {
			String classNames = System.getProperty(decrypt(""));
			if (classNames != null) {
				classNames = new String(classNames);

				try {
					// Splits on ';': for "a.A;b.B" the loop loads a.A and leaves "b.B", which the
					// statement after the loop loads.
					int offset = classNames.indexOf(';');
					while(offset != -1) {
						String curClassName = classNames.substring(0, offset);
						classNames = classNames.substring(offset + 1);


						try {
							// A name that cannot be loaded is skipped silently and the rest are
							// still tried.
							structClasses.addElement(GenNetClassLoader.getClassForName(curClassName));
						}
						catch(ClassNotFoundException cnFE) {
						}

						offset = classNames.indexOf(';');
					}

					// the remaining class name after the last separator
					try {
						structClasses.addElement(GenNetClassLoader.getClassForName(classNames));

					}
					catch(ClassNotFoundException cnFE) {
					}

				}
				catch(Exception e) {
				}
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * The main entry of the type library builder.
	 * Without arguments the GUI is started; with a settings file the
	 * classes are analyzed and the type library and wrapper code are generated.
	 *
	 * @param args the command-line arguments
	 */
	public static void main(String[] args) throws ClassNotFoundException, IOException {

		//look for commandline
		if (args.length == 0) {
			//no commandline: start GUI interface
			MainDialog.main(args);
			// No arguments starts the GUI; the command-line path below needs exactly one argument.
			return;
		}
		else if (args.length != 1) {
			System.out.println(helpMessage);
			return;
		}

		else if (args[0].equals(decrypt(""))) {
			// One reserved argument value opens the other dialog instead of being treated as a
			// settings file path.
			ClassicMainDialog.main(args);
			return;
		}

		File settingsFile;
		FileInputStream settingsIn;

		try {
			settingsFile = new File(args[0]);
			if (!settingsFile.exists()) {
				System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
				// Exits with status 0 even on this error.
				System.exit(0);
			}

			String fn = settingsFile.getPath();
			settingsIn = new FileInputStream(settingsFile);

			// A file without the expected extension ends the run without any message.
			if (!fn.toLowerCase().endsWith(decrypt(""))) {
				return;
			}

			// The pushback buffer of two characters lets the parser look ahead and push back up to
			// two characters.
			PushbackReader reader = new PushbackReader(new InputStreamReader(settingsIn), 2);
			SettingsParser parser = new SettingsParser(reader);
			// The reader is closed as soon as the parser is built, so ParsedSettings works only
			// from what the parser already holds.
			reader.close();

			ParsedSettings settings = new ParsedSettings(parser);

			// The first entry's text is the class source handed to writeTypeLibrary; when it is
			// empty there is nothing to analyze.
			if (settings.firstEntry.text.length() == 0) {
				System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
				System.exit(0);
			}

			// Keeps the random UUID when the attribute is missing; the + "" turns the stored value
			// into a String.
			typelibUuid = settings.secondEntry.attributes.getOrDefault(decrypt(""), typelibUuid) + "";

			if (settings.optionalEntry != null) {
				Vector classPathEntries = new Vector();
				// The optional entry is a class path split on the platform separator (':' or ';'),
				// and its parts form the class loader used for every later class lookup.
				StringTokenizer tokenizer = new StringTokenizer(settings.optionalEntry.text, File.pathSeparator);

				while (tokenizer.hasMoreTokens()) {
					classPathEntries .add(tokenizer.nextToken());
				}

				GenNetClassLoader.createClassLoader((String[])classPathEntries.toArray(new String[]{}));
			}

			// Must run before writeTypeLibrary, because the analysis there builds ClassInfo
			// objects.
			ClassInfo.setUuidCache(settings.memberNameMap);

			writeTypeLibrary((String) settings.secondEntry.attributes.get(decrypt("")), settings.firstEntry.text, settings.secondEntry.attributes.get(decrypt("")) + "", null, settings.classNameMap);

		}
		catch(Exception e) {
			// Any failure is printed, and the process still exits with status 0.
			System.out.println(e);
			e.printStackTrace();
		}
		System.exit(0);
	}


	/**
	 * Queues the classes named by source, then analyzes them one by one and records a ClassInfo
	 * for each. A blank source means the current directory, an existing file with the archive
	 * extension is read as a zip, and anything else is a list of class names. jlabelstatus may be
	 * null, and then progress goes only to standard output.
	 */
	static Hashtable analyzeClasses(final String source, TextField jlabelstatus, String libName, Hashtable classNameMap) throws ClassNotFoundException, IOException {

		ClassInfo.setNameMappings(classNameMap);

		classesToAnalyze = new Vector();
		classesAnalyzed = new Hashtable();

		//get classes from directory or jar
		if (source.trim().equals("")) {
			//Use the current directory
			String[] classNames = new File("").getAbsoluteFile().list();
			// list() returns null when the directory cannot be read, and then nothing is queued.
			if (classNames != null) {
				for(int i = 0; i < classNames.length; i++) {
					if (classNames[i].endsWith(decrypt(""))) {
						Class clazz = GenNetClassLoader.getClassForName(classNames[i].substring(0, classNames[i].length() - decrypt("").length()));
						ClassInfo.queueClassForAnalysis(clazz);
					}
				}
			}
		}
		else if (source.trim().endsWith(decrypt("")) && new File(source.trim()).isFile()) {
			ZipFile zipFile = new ZipFile(source);
			Enumeration entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				else {
					// Zip entry paths use '/', so "p/q/C" plus the extension becomes the class
					// name "p.q.C" once the extension is removed.
					String name = entry.getName().replace('/','.');
					if (name.endsWith(decrypt(""))) {
						try {
							Class c = GenNetClassLoader.getClassForName(name.substring(0, name.length() - decrypt("").length()));
							ClassInfo.queueClassForAnalysis(c);
						}
						catch(ClassNotFoundException cnFE) {
						}
					}
				}
			}
		}
		else {
			//list of class names
			StringTokenizer classNames = new StringTokenizer(source, decrypt("") + ", ");
			// A name that cannot be loaded here aborts the whole call, unlike in the zip case.
			while (classNames.hasMoreTokens()) {
				Class c = GenNetClassLoader.getClassForName(classNames.nextToken());
				ClassInfo.queueClassForAnalysis(c);
			}
		}

		// The loop runs until the queue is empty, so classes queued while another class is
		// analyzed are processed as well.
		while (classesToAnalyze.size() > 0) {
			Class clazz = (Class) classesToAnalyze.firstElement();
			classesToAnalyze.removeElementAt(0);
			if (jlabelstatus != null) {
				jlabelstatus.setText(Messages.translate(Messages.ANALYZING_CLASS, clazz));
				if (GenNetClassLoader.verbose) {
					System.out.println(Messages.translate(Messages.ANALYZING_CLASS, clazz));
				}
			}
			else {
				System.out.println(Messages.translate(Messages.ANALYZING_CLASS, clazz));
			}
			try {
				classesAnalyzed.put(clazz, new ClassInfo(clazz, libName));
			}
			catch(java.lang.ExceptionInInitializerError e) {
				if (jlabelstatus != null) {
					jlabelstatus.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
					if (GenNetClassLoader.verbose) {
						System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
					}
				}
				else {
					System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
				}
				throw e;
			}
		}

		return classesAnalyzed;
	}

	/**
	 * Writes the IDL for all analyzed classes, the dispatch source, and the wrapper files into
	 * dirName, reporting progress to jlabelstatus or standard output. A null or empty dirName
	 * resolves the files against the current directory.
	 */
	static void writeTypeLibrary(String dirName, final String source, String libName, TextField jlabelstatus, Hashtable classNameMap) throws ClassNotFoundException, IOException {
		// an empty output folder is the current folder, as an absent one is
		if ("".equals(dirName)) dirName = null;

		//Set the 'wrappers incomplete flag' back to false...
		ClassInfo.wrappersIncomplete = false;
		//analyze all classes
		classesAnalyzed = Main.analyzeClasses(source, jlabelstatus, libName, classNameMap);

		// sort the analyzed classes by class name
		Vector classesSorted = new Vector();
		for(Enumeration elements = classesAnalyzed.elements(); elements.hasMoreElements();) {
			ClassInfo ci = (ClassInfo) elements.nextElement();
			String className = ci.wrappedClass.getName();
			boolean inserted = false;
			// Insertion sort by class name: for B, A and C, A is inserted before B and C goes at
			// the end, giving A, B, C. An equal name goes after its match.
			for(int index = 0; index < classesSorted.size(); index++) {
				if(className.compareTo(((ClassInfo)classesSorted.elementAt(index)).wrappedClass.getName()) < 0) {
					classesSorted.insertElementAt(ci, index);
					inserted = true;
					break;
				}
			}
			if(!inserted) {
				classesSorted.addElement(ci);
			}
		}

		if(mapAll) {
			for(Enumeration elements = classesSorted.elements(); elements.hasMoreElements();) {
				ClassInfo ci = (ClassInfo) elements.nextElement();
		        ci.saveNameMappings();
			}
		}

		if (jlabelstatus != null) {
			jlabelstatus.setText(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
			if (GenNetClassLoader.verbose) {
				System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
			}
		}
		else {
			System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
		}

		String defaultCoClassName = libName;
		// defaultCoClassName keeps the name without the extension for the coclass and the
		// messages, while libName becomes the file name.
		if (!libName.endsWith(decrypt(""))) {
			libName += decrypt("");
		}

		File outputFile = new File(dirName, libName);
		PrintStream idlOut = new PrintStream(new FileOutputStream(outputFile));
		// From a window the IDL carries the licence information of the licence dialog (an AWT window itself).
		if (jlabelstatus != null) new LicenseDialog().writeLicense(idlOut, libName);
		idlOut.println("");
		idlOut.println(decrypt("") + typelibUuid + decrypt(""));
		idlOut.println(decrypt(""));
		// shorten the source name when the composed string reaches 255 characters
		String comment =  defaultCoClassName + decrypt("") + source + decrypt("");
		// With a composed length of 300, diff is 60, so the source loses its last 60 characters
		// and the comment falls to 240 characters plus the marker. The short form is used only if
		// part of the source remains.
		if(comment.length() >= 255) {
			int diff = comment.length() - 240;
			String truncatedJarName = source.substring(0, source.length() - diff) + decrypt("");
			if(source.length() - diff > 0) {
				comment = defaultCoClassName + decrypt("") + truncatedJarName + decrypt("");
			}
		}
		idlOut.println(decrypt("") + comment + decrypt(""));
		idlOut.println("");
		idlOut.println(decrypt("") + defaultCoClassName + decrypt(""));
		idlOut.println(decrypt(""));

		idlOut.println("");
		idlOut.println(decrypt(""));

		//write header for all classes...
		for(Enumeration e = classesSorted.elements(); e.hasMoreElements();) {
			ClassInfo ci = (ClassInfo) e.nextElement();
			ci.printHeader(idlOut);
		}
		idlOut.println("");

		// Write out the consts for each class
		for(Enumeration e = classesSorted.elements(); e.hasMoreElements();) {
			ClassInfo ci = (ClassInfo) e.nextElement();
			ci.printConstants(idlOut);
		}
		// Write out the interface IDL definition
		for(Enumeration e = classesSorted.elements(); e.hasMoreElements();) {
			ClassInfo ci = (ClassInfo) e.nextElement();
			ci.writeIdlDefinition(idlOut);
		}

		String dispatchOutputName = decrypt("");
		File dispatchOutputFile = new File(dirName, dispatchOutputName);
		// An empty dispatch file name sends this text to a null stream, so no file is created.
		PrintStream outimpl = new PrintStream(dispatchOutputName.isEmpty() ? OutputStream.nullOutputStream() : new FileOutputStream(dispatchOutputFile));
		if(ClassInfo.packagePrefix != "") {
			outimpl.println(decrypt("") + ClassInfo.packagePrefix + "");
		}
        outimpl.println(decrypt(""));
        outimpl.println(decrypt(""));
        outimpl.println("");
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));

		// one line with name and iid for each class that is not a struct class
		for(Enumeration e = classesSorted.elements(); e.hasMoreElements();) {
			ClassInfo classInfo = (ClassInfo) e.nextElement();
			// Struct classes get no name and IID line; the pass below writes their field accessors
			// instead.
			if(structClasses.contains(classInfo.wrappedClass)) {
				continue;
			}
			outimpl.println(decrypt("") + classInfo.wrappedClass.getName() + decrypt("") + ClassInfo.formatUuid(classInfo.getIid()) + decrypt(""));
		}

		// field accessors for the struct classes
		if (structClasses.size() > 0) {
			for(Enumeration i = classesSorted.elements(); i.hasMoreElements();) {
				ClassInfo classInfo = (ClassInfo) i.nextElement();
				if(structClasses.contains(classInfo.wrappedClass)) {
					// Field accessors write to both the dispatch output and the IDL.
					classInfo.writeFieldAccessors(outimpl, idlOut, typelibUuid);
				}
			}
		}

		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println("");
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println("");
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println("");
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println(decrypt(""));
		outimpl.println("");
		idlOut.println("");
		for(Enumeration i = classesSorted.elements(); i.hasMoreElements();) {
			ClassInfo classInfo = (ClassInfo) i.nextElement();
			// Wrapper files are written after both main outputs have been filled.
			classInfo.writeWrapperFiles(jlabelstatus, dirName);
		}

		String suffix = defaultCoClassName + decrypt("");

		// The flag was reset at the start of this method, so only warnings from this run count.
		if (ClassInfo.wrappersIncomplete) {
			suffix = suffix + decrypt("");
			suffix += Messages.THERE_WERE_WARNINGS;
		}

		if (jlabelstatus != null) {
			jlabelstatus.setText(suffix);
			// In a GUI run the summary goes to standard output only when verbose is set.
			if (!GenNetClassLoader.verbose) {
				return;
			}
		}

		System.out.println(suffix);
	}

	/**
	 * Decrypts a given string that is XOR encoded.
	 *
	 * @param encryptedString the string to decrypt
	 * @return the decrypted string
	 */
	private static String decrypt(String encryptedString) {
		// XORs each character with a key that cycles by index: 118, 114, 114, 56, then 2, so index
		// 5 uses 118 again. Applying it twice gives back the input.
		char[] stringArray = encryptedString.toCharArray();

		for (int i = 0, max = stringArray.length; i < max; i++) {
			char c = stringArray[i];
			int key = 2;
			switch (i % 5) {
				case 0: key = 118; break;
				case 1: key = 114; break;
				case 2: key = 114; break;
				case 3: key = 56; break;
				default: break;
			}
			stringArray[i] = (char) (c ^ key);
		}

		return new String(stringArray);
	}
}
