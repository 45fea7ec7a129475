/*
 * Command-line tool that lists, installs and strips a license entry kept inside jar files found
 * through JintegraHelpers, plus two routines that edit line-based text files in place. main
 * creates the tool and run dispatches on the first argument. One command checks that the named
 * jar, or two default jars, hold the license entry and then prints every product license loaded
 * through JintegraLicenseManager; another writes a key file into the jar as that entry; another
 * rebuilds the jar without it; two further command words only print messages. Jar edits write a
 * sibling temporary jar, then copyFileContents copies it over the original and deletes it, while
 * the text editors write a temporary file beside the original, delete the original and rename the
 * copy. Messages go to System.err, and many failure paths end the process with System.exit(0).
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipException;

/**
 * Its only instance field is tempDir; every other step receives jar or file names as arguments and
 * resolves their paths through JintegraHelpers at the moment of use.
 */
public class JintegraLicenseTool implements LicenseCheck {
    protected static final String unusedStringA = "";
    protected static final String unusedStringB = "";
    protected static final String unusedStringC = "";
    protected static final String unusedStringD = "";
    protected static final String unusedStringE = "";
    protected static final String unusedStringF = "";
    protected static final String unusedStringG = "";
    protected static final String unusedStringH = "";
    protected static final String unusedStringI = "";
    protected static final String unusedStringJ = "";
    protected static final String unusedStringK = "";
    protected static final String unusedStringL = "";
    protected static final String unusedStringM = "";
    protected static final String unusedStringN = "";
    protected static final String unusedStringO = "";
    protected static final String unusedStringP = "";
    protected static final String unusedStringQ = "";
    protected static final String unusedStringR = "";
    protected static final String unusedStringS = "";
    protected static final String unusedStringT = "";
    protected static final String unusedStringU = "";
    protected static final String unusedStringV = "";
    protected static final String unusedStringW = "";
    protected static final String unusedStringX = "";
    /**
     * Directory read from a system property when the tool is constructed; extractJarEntry joins it
     * with JintegraHelpers.fileSeparator to place its output file. If the property is unset this
     * is null, and StringBuffer.append then writes the text null at the start of that path.
     */
    protected String tempDir;

    protected JintegraLicenseTool() {
        this.tempDir = System.getProperty(decodeString(""));
    }

    /**
     * Thin entry point that forwards to the private run, so main or a subclass can start the tool
     * with an argument array.
     */
    protected void runWithArgs(String[] args) {
        run(args);
    }

    /**
     * Dispatches on args[0] by comparing it with one decoded command word after another; each
     * branch prints its messages and returns, so at most one command runs per call. With
     * LicenseException.debugFlag zero, as traced in these comments, an empty array prints a usage
     * line and returns before args[0] is read, and a word matching none of the commands falls
     * through to the unknownCommand block at the end.
     */
    private void run(String[] args) {
        int length = args.length;
        if (LicenseException.debugFlag == 0) {
            if (length == 0) {
                System.err.println(decodeString(""));
                return;
            }
            // length is reused as a yes/no value: 1 when args[0] names the listing command, else
            // 0; later tests reload it the same way for each next command word.
            length = args[0].equals(decodeString("")) ? 1 : 0;
        }
        if (LicenseException.debugFlag == 0) {
            if (length != 0) {
                printVersion();
                // For the listing command a second argument names one jar to check; any other
                // argument count checks two default jar names in turn.
                int length2 = args.length;
                licensed:
                {
                    if (LicenseException.debugFlag == 0) {
                        if (length2 == 2) {
                            System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                            if (LicenseException.debugFlag == 0) {
                                // hasLicenseEntry ends the process if the jar is not on the search
                                // path and returns false if the jar lacks the entry or cannot be
                                // read; only true leaves the labelled block to print the licenses.
                                if (hasLicenseEntry(args[1])) {
                                    break licensed;
                                }
                                System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append("").toString());
                                System.err.println(decodeString(""));
                            }
                            return;
                        }
                        System.err.println(decodeString(""));
                        // Without a jar argument both default jars must hold the entry: a miss on
                        // the first returns before the second is checked.
                        length2 = hasLicenseEntry(decodeString("")) ? 1 : 0;
                    }
                    if (LicenseException.debugFlag == 0) {
                        if (length2 == 0) {
                            System.err.println(decodeString(""));
                            System.err.println(decodeString(""));
                            return;
                        }
                        System.err.println(decodeString(""));
                        if (LicenseException.debugFlag != 0) {
                            return;
                        }
                        length2 = hasLicenseEntry(decodeString("")) ? 1 : 0;
                    }
                    if (length2 == 0) {
                        System.err.println(decodeString(""));
                        System.err.println(decodeString(""));
                        return;
                    }
                }
                // Reached only after the entry checks pass; loadLicense is called before the
                // license vector is read from Container under a decoded key.
                try {
                    JintegraLicenseManager jm = new JintegraLicenseManager();
                    jm.loadLicense();
                    SecureVector licenses = (SecureVector) Container.getValue(decodeString(""));
                    System.err.println();
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    // With the flag zero this is a plain bounded loop over the vector, printing
                    // each license followed by a separator line; an empty vector prints only the
                    // two header lines above.
                    for (int i = 0; (i == 0 && LicenseException.debugFlag != 0) || i < licenses.size(this); i++) {
                        printProductLicense((JintegraProductSpecificLicenseImpl) licenses.elementAt(this, i));
                        System.err.println(decodeString(""));
                    }
                    return;
                } catch (Exception ex) {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.exit(0);
                    if (LicenseException.debugFlag == 0) {
                        return;
                    }
                }
            }
            // The next two command words are recognised but each only prints two lines and
            // returns.
            length = args[0].equals(decodeString("")) ? 1 : 0;
        }
        if (LicenseException.debugFlag == 0) {
            if (length != 0) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                if (LicenseException.debugFlag == 0) {
                    return;
                }
            }
            length = args[0].equals(decodeString("")) ? 1 : 0;
        }
        unknownCommand:
        {
            Exception failure;
            failed:
            {
                stripDefault:
                {
                    stripWithArgs:
                    {
                        installCommand:
                        {
                            if (LicenseException.debugFlag == 0) {
                                if (length != 0) {
                                    System.err.println(decodeString(""));
                                    System.err.println(decodeString(""));
                                    if (LicenseException.debugFlag == 0) {
                                        return;
                                    }
                                }
                                // Loads length for the install command, which is checked right
                                // after the second of those message-only words.
                                length = args[0].equals(decodeString("")) ? 1 : 0;
                                if (LicenseException.debugFlag != 0) {
                                    break installCommand;
                                }
                            }
                            if (length != 0) {
                                try {
                                    printVersion();
                                    System.err.println(decodeString(""));
                                    if (LicenseException.debugFlag == 0) {
                                        // With a jar argument only that jar receives the entry;
                                        // otherwise the two default jar names are installed in
                                        // order and deleteTempFile runs only after the last
                                        // install. installLicense ends the process if a jar
                                        // already holds the entry, so in the default case the
                                        // first jar can be rewritten while the second is left
                                        // untouched.
                                        if (args.length == 2) {
                                            System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                                            installLicense(args[1]);
                                            if (LicenseException.debugFlag == 0) {
                                                deleteTempFile();
                                                System.err.println(decodeString(""));
                                                return;
                                            }
                                        }
                                        System.err.println(decodeString(""));
                                        installLicense(decodeString(""));
                                        System.err.println(decodeString(""));
                                    }
                                    installLicense(decodeString(""));
                                    deleteTempFile();
                                    System.err.println(decodeString(""));
                                    return;
                                } catch (Exception e) {
                                    System.err.println(new StringBuffer().append(decodeString("")).append(e.getMessage()).toString());
                                    e.printStackTrace();
                                    if (LicenseException.debugFlag == 0) {
                                        return;
                                    }
                                }
                            }
                            // Loads length for the strip command; a false result skips to
                            // unknownCommand, and strip errors reach the shared report through the
                            // failed label.
                            length = args[0].equals(decodeString("")) ? 1 : 0;
                            if (LicenseException.debugFlag != 0) {
                                break stripWithArgs;
                            }
                        }
                        if (length == 0) {
                            break unknownCommand;
                        }
                        // The version is printed first and length is reloaded with the argument
                        // count, so the block after stripWithArgs chooses between one named jar
                        // and the two defaults.
                        try {
                            printVersion();
                            System.err.println(decodeString(""));
                            if (LicenseException.debugFlag != 0) {
                                break stripDefault;
                            }
                            length = args.length;
                        } catch (Exception e) {
                            failure = e;
                            break failed;
                        }
                    }
                    // Two arguments strip only args[1] and return; otherwise the first default jar
                    // is stripped here and control falls out of stripDefault into the second
                    // default below.
                    try {
                        if (length == 2) {
                            System.err.println(new StringBuffer().append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                            stripJarEntry(args[1]);
                            if (LicenseException.debugFlag == 0) {
                                return;
                            }
                        }
                        System.err.println(decodeString(""));
                        stripJarEntry(decodeString(""));
                        System.err.println(decodeString(""));
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                }
                // Runs in the default case after the first jar has been stripped; an exception
                // from either stage is kept in failure and reported after the failed block.
                try {
                    stripJarEntry(decodeString(""));
                    return;
                } catch (Exception e) {
                    failure = e;
                }
            }
            // Shared error report for the strip command: the exception message and stack trace,
            // then return.
            System.err.println(new StringBuffer().append(decodeString("")).append(failure.getMessage()).toString());
            failure.printStackTrace();
            if (LicenseException.debugFlag == 0) {
                return;
            }
        }
        // No command word matched: the first argument is echoed with a message, followed by one
        // more line.
        System.err.println(new StringBuffer().append(decodeString("")).append(args[0]).toString());
        System.err.println(decodeString(""));
    }

    /**
     * Prints the product name, licensee, serial number and license type of one license, then its
     * issue date. The issue date must be epoch milliseconds in decimal; otherwise Long.parseLong
     * throws NumberFormatException, which leaves this method and reaches the catch around the
     * listing loop in run.
     */
    private void printProductLicense(JintegraProductSpecificLicenseImpl l) {
        System.err.println(new StringBuffer().append(decodeString("")).append(l.productName).toString());
        System.err.println(new StringBuffer().append(decodeString("")).append(l.licensee).toString());
        System.err.println(new StringBuffer().append(decodeString("")).append(l.serialNumber).toString());
        System.err.println(new StringBuffer().append(decodeString("")).append(l.details.licenseType).toString());
        // Only the type equal to a decoded literal carries a day limit. isExpired treats an
        // unparsable date as expired, so such a license prints the extra line here and then fails
        // at the parse below.
        if (l.details.licenseType.equals(decodeString(""))) {
            System.err.println(new StringBuffer().append(decodeString("")).append(l.validDays).append(decodeString("")).toString());
            if (isExpired(l.details.issueDate, l.validDays)) {
                System.err.println(decodeString(""));
            }
        }
        Date issueDate = new Date(Long.parseLong(l.details.issueDate));
        // Style 1 is DateFormat.LONG in the JVM's default locale, so the wording of the printed
        // date follows that locale.
        String issueDateStr = DateFormat.getDateInstance(1).format(issueDate);
        System.err.println(new StringBuffer().append(decodeString("")).append(issueDateStr).toString());
    }

    /**
     * Prints a banner line, then the Version.getVersion() text between two decoded literals. The
     * listing, install and strip commands each call this before touching any jar.
     */
    private void printVersion() {
        System.err.println(decodeString(""));
        System.err.println(new StringBuffer().append(decodeString("")).append(Version.getVersion()).append(decodeString("")).toString());
    }

    /**
     * Turns the decimal millisecond issue date into a Date and compares the whole seconds elapsed
     * since then with days times 86,400. For days = 30 the limit is 2,592,000 seconds: an issue 31
     * days ago gives 2,678,400 and returns true, while exactly 30 days is not greater and returns
     * false. The limit is an int product, which holds the value for days up to 24,855.
     */
    private boolean isExpired(String issueDate, int days) {
        try {
            Date date = new Date(Long.parseLong(issueDate));
            if ((new Date().getTime() - date.getTime()) / 1000 > days * 24 * 60 * 60) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Creates the tool and runs it. Any exception that escapes run is reported on System.err with
     * its message and stack trace, so it does not reach the JVM's default handler.
     */
    public static void main(String[] args) {
        try {
            new JintegraLicenseTool().runWithArgs(args);
        } catch (Exception e) {
            System.err.println(decodeString(""));
            System.err.println(new StringBuffer().append(decodeString("")).append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Removes one license block from a text file in a directory found through
     * JintegraHelpers.locateFile. Lines are copied to a temporary file in the same directory,
     * except those from the line equal to ref through the next end-marker line. The copy then
     * replaces the original by delete and rename even when nothing matched; a serial number that
     * is not found is reported and ends the process with status 0.
     */
    private void removeLicense(String serialNumber) throws FileNotFoundException, IOException {
        boolean found = false;
        String libPath = JintegraHelpers.locateFile(decodeString(""));
        if (LicenseException.debugFlag == 0) {
            // A null directory from locateFile ends the process before any path is built from it.
            if (null == libPath) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
        // ref is the exact first line of the block to drop: a decoded prefix, the serial number
        // and a decoded suffix. Lines are compared whole, so any extra leading or trailing space
        // in the file prevents a match.
        String ref = new StringBuffer().append(decodeString("")).append(serialNumber).append("").append(decodeString("")).toString();
        File installFile = new File(new StringBuffer().append(libPath).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        FileInputStream fis = new FileInputStream(installFile);
        BufferedInputStream bis = new BufferedInputStream(fis);
        BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
        // The output goes to a second fixed name in the same directory, so the later rename stays
        // within one directory; an older file of that name is deleted and recreated first.
        File outFile = new File(new StringBuffer().append(libPath).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        boolean outFileExists = outFile.exists();
        if (LicenseException.debugFlag == 0) {
            if (outFileExists) {
                outFile.delete();
            }
            outFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bos));
        boolean copying = true;
        // readLine strips line terminators and each kept line is written back with a single \n, so
        // the rewritten file uses \n endings whatever the input used.
        while (true) {
            String data = reader.readLine();
            if (null == data) {
                break;
            }
            boolean matches = data.equals(ref);
            if (LicenseException.debugFlag != 0) {
                if (matches) {
                    data = new StringBuffer().append(data).append("\n").toString();
                    writer.write(data, 0, data.length());
                }
                continue;
            }
            // Lines from the matching entry up to and including the end marker are dropped
            if (matches) {
                found = true;
                copying = false;
            }
            // Example: for lines A, ref, B, END, C the output is A and C, because the ref line, B
            // and the end marker are all left out. A later line equal to ref starts another
            // dropped block in the same way.
            if (copying) {
                data = new StringBuffer().append(data).append("\n").toString();
                writer.write(data, 0, data.length());
            } else if (data.equals(decodeString(""))) {
                copying = true;
            }
        }
        // The writer is flushed and every reader and writer is closed before the delete and rename
        // below, so the copy is complete when it takes the original's name.
        writer.flush();
        reader.close();
        bis.close();
        fis.close();
        fos.close();
        bos.close();
        writer.close();
        reader = null;
        fis = null;
        bis = null;
        fos = null;
        bos = null;
        writer = null;
        System.gc();
        installFile.delete();
        outFile.renameTo(installFile);
        if (LicenseException.debugFlag == 0) {
            if (found) {
                System.err.println(new StringBuffer().append(decodeString("")).append(serialNumber).append(decodeString("")).toString());
            } else {
                System.err.println(new StringBuffer().append(decodeString("")).append(serialNumber).append(decodeString("")).toString());
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(found ? 1 : 0);
        }
    }

    /**
     * Merges license snippets from one text file into another. The first pass reads a file whose
     * directory is found via locateFile, keeps its third line as a header, and fills
     * JintegraLicenseTool$ProdSnippetInfo records from lines that start with four decoded
     * prefixes; each record is stored when an end-marker line is read. The second pass copies a
     * target file to a temporary file. Each block whose first line equals a stored startLine is
     * replaced, otherwise the unwritten snippets are inserted before a marker line, and the copy
     * is then swapped in by delete and rename.
     */
    private void rewriteSnippetFile() throws FileNotFoundException, IOException {
        String libPath = JintegraHelpers.locateFile(decodeString(""));
        if (LicenseException.debugFlag == 0) {
            if (null == libPath) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
        Vector snippets = new Vector();
        String headerLine = null;
        File installFile = new File(new StringBuffer().append(libPath).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        // A missing snippet file prints three lines and ends the process with status 0.
        boolean fileExists = installFile.exists();
        if (LicenseException.debugFlag == 0) {
            if (!fileExists) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(fileExists ? 1 : 0);
        }
        FileInputStream fis = new FileInputStream(installFile);
        BufferedInputStream bis = new BufferedInputStream(fis);
        BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
        // lineNum counts from 1, so headerLine receives the third line read; it stays null for a
        // file shorter than three lines.
        int lineNum = 1;
        boolean noSnippetFound = true;
        JintegraLicenseTool$ProdSnippetInfo currSnippet = new JintegraLicenseTool$ProdSnippetInfo(this);
        // Collect the snippets to install, each ending with its end marker line
        do {
            String line = reader.readLine();
            if (null == line) {
                break;
            }
            // Each line is tested against every prefix in turn, so one line can fill more than one
            // field. The stored text is a decoded literal followed by the whole line, prefix
            // included.
            boolean matches = true;
            if (LicenseException.debugFlag == 0) {
                if (lineNum == 3) {
                    headerLine = line;
                }
                matches = hasPrefix(decodeString(""), line);
            }
            if (LicenseException.debugFlag == 0) {
                if (matches) {
                    currSnippet.startLine = new StringBuffer().append(decodeString("")).append(line).toString();
                    noSnippetFound = false;
                }
                matches = hasPrefix(decodeString(""), line);
            }
            if (matches) {
                currSnippet.secondLine = new StringBuffer().append(decodeString("")).append(line).toString();
            }
            matches = hasPrefix(decodeString(""), line);
            if (LicenseException.debugFlag == 0) {
                if (matches) {
                    currSnippet.thirdLine = new StringBuffer().append(decodeString("")).append(line).toString();
                }
                matches = hasPrefix(decodeString(""), line);
            }
            if (LicenseException.debugFlag == 0) {
                if (matches) {
                    currSnippet.fourthLine = new StringBuffer().append(decodeString("")).append(line).toString();
                }
                matches = line.equals(decodeString(""));
            }
            // The end marker closes the current record: it is added to the list and a fresh record
            // begins, so lines after the last marker never reach the list.
            if (matches) {
                currSnippet.endLine = new StringBuffer().append(decodeString("")).append(line).toString();
                snippets.addElement(currSnippet);
                currSnippet = new JintegraLicenseTool$ProdSnippetInfo(this);
            }
            lineNum++;
        } while (LicenseException.debugFlag == 0);
        if (LicenseException.debugFlag == 0) {
            // If no line matched the start prefix, three lines are printed and the process exits
            // before the target file is opened.
            if (noSnippetFound) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(noSnippetFound ? 1 : 0);
        }
        // The target's directory is looked up under its own name, so the snippet file and the
        // target may sit in different directories.
        String libPath2 = JintegraHelpers.locateFile(decodeString(""));
        if (LicenseException.debugFlag == 0) {
            if (null == libPath2) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
        File installFile2 = new File(new StringBuffer().append(libPath2).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        FileInputStream fis2 = new FileInputStream(installFile2);
        BufferedInputStream bis2 = new BufferedInputStream(fis2);
        BufferedReader reader2 = new BufferedReader(new InputStreamReader(bis2));
        // The rewritten copy is built under another fixed name beside the target.
        File outFile = new File(new StringBuffer().append(libPath2).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        boolean outFileExists = outFile.exists();
        if (LicenseException.debugFlag == 0) {
            if (outFileExists) {
                outFile.delete();
            }
            outFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bos));
        boolean copying = true;
        boolean replaced = false;
        int lineNum2 = 1;
        do {
            String data = reader2.readLine();
            if (null == data) {
                break;
            }
            boolean snippetStart = true;
            if (LicenseException.debugFlag == 0) {
                // The ninth line of the target is compared with the third line of the snippet
                // file. On a mismatch the partial copy is closed and deleted and the process
                // exits, so the target itself is left unchanged.
                if (lineNum2 == 9) {
                    // The target file must carry the same header as the snippet file
                    if (!data.equals(headerLine)) {
                        System.err.println(decodeString(""));
                        System.err.println(decodeString(""));
                        System.err.println(decodeString(""));
                        System.err.println(decodeString(""));
                        System.err.println(decodeString(""));
                        writer.flush();
                        fos.close();
                        bos.close();
                        writer.close();
                        fos = null;
                        bos = null;
                        writer = null;
                        System.gc();
                        outFile.delete();
                        System.exit(0);
                    }
                    snippetStart = hasPrefix(decodeString(""), data);
                } else {
                    snippetStart = hasPrefix(decodeString(""), data);
                }
            }
            // A line starting with the start prefix is compared with each snippet's stored
            // startLine, which is a decoded literal plus a whole snippet-file line. Each snippet
            // that matches is written in full in place of the old block and marked written.
            if (snippetStart) {
                // Replace an existing snippet that starts with the same line
                for (int i = 0; (i == 0 && LicenseException.debugFlag != 0) || i < snippets.size(); i++) {
                    JintegraLicenseTool$ProdSnippetInfo snippet = (JintegraLicenseTool$ProdSnippetInfo) snippets.elementAt(i);
                    boolean matches = snippet.startLine.equals(data);
                    if (LicenseException.debugFlag == 0) {
                        if (!matches) {
                            continue;
                        }
                        replaced = true;
                        matches = false;
                    }
                    // With the flag zero, matches was just set to false, so copying turns off and
                    // the old block's remaining lines are skipped until its end marker.
                    copying = matches;
                    snippet.startLine = new StringBuffer().append(snippet.startLine).append("\n").toString();
                    snippet.secondLine = new StringBuffer().append(snippet.secondLine).append("\n").toString();
                    snippet.thirdLine = new StringBuffer().append(snippet.thirdLine).append("\n").toString();
                    snippet.fourthLine = new StringBuffer().append(snippet.fourthLine).append("\n").toString();
                    snippet.endLine = new StringBuffer().append(snippet.endLine).append("\n").toString();
                    writer.write(snippet.startLine, 0, snippet.startLine.length());
                    writer.write(snippet.secondLine, 0, snippet.secondLine.length());
                    writer.write(snippet.thirdLine, 0, snippet.thirdLine.length());
                    writer.write(snippet.fourthLine, 0, snippet.fourthLine.length());
                    writer.write(snippet.endLine, 0, snippet.endLine.length());
                    snippet.written = true;
                }
            }
            // A line equal to this decoded marker is where still-unwritten snippets are inserted,
            // ahead of the marker itself. Once any snippet has replaced an existing block,
            // replaced stays true and this insertion no longer runs.
            boolean writeLine = data.equals(decodeString(""));
            if (LicenseException.debugFlag == 0) {
                if (writeLine && !replaced) {
                    // Append the snippets that have not been written yet
                    for (int i = 0; (i == 0 && LicenseException.debugFlag != 0) || i < snippets.size(); i++) {
                        JintegraLicenseTool$ProdSnippetInfo snippet = (JintegraLicenseTool$ProdSnippetInfo) snippets.elementAt(i);
                        if (LicenseException.debugFlag == 0) {
                            if (!snippet.written) {
                                snippet.startLine = new StringBuffer().append(snippet.startLine).append("\n").toString();
                                snippet.secondLine = new StringBuffer().append(snippet.secondLine).append("\n").toString();
                                snippet.thirdLine = new StringBuffer().append(snippet.thirdLine).append("\n").toString();
                                snippet.fourthLine = new StringBuffer().append(snippet.fourthLine).append("\n").toString();
                                snippet.endLine = new StringBuffer().append(snippet.endLine).append("\n").toString();
                                writer.write(snippet.startLine, 0, snippet.startLine.length());
                                writer.write(snippet.secondLine, 0, snippet.secondLine.length());
                                writer.write(snippet.thirdLine, 0, snippet.thirdLine.length());
                                writer.write(snippet.fourthLine, 0, snippet.fourthLine.length());
                                writer.write(snippet.endLine, 0, snippet.endLine.length());
                            }
                        } else {
                            writer.write(snippet.endLine, 0, snippet.endLine.length());
                        }
                    }
                }
                // The current line is written only while copying, so lines inside a replaced
                // block, its end marker included, are dropped.
                writeLine = copying;
            }
            if (writeLine) {
                data = new StringBuffer().append(data).append("\n").toString();
                writer.write(data, 0, data.length());
            }
            // copying resumes after the end marker of a replaced block; that marker was already
            // left out because writeLine was decided before this reset.
            if (LicenseException.debugFlag == 0) {
                if (!copying && data.equals(decodeString(""))) {
                    copying = true;
                }
            }
            lineNum2++;
        } while (LicenseException.debugFlag == 0);
        // Both input files and the output are closed before the target is deleted and the
        // rewritten copy is renamed into its place.
        writer.flush();
        reader2.close();
        bis2.close();
        fis2.close();
        fos.close();
        bos.close();
        writer.close();
        reader.close();
        bis.close();
        fis.close();
        reader = null;
        fis = null;
        bis = null;
        fos = null;
        bos = null;
        writer = null;
        reader2 = null;
        fis2 = null;
        bis2 = null;
        System.gc();
        installFile2.delete();
        outFile.renameTo(installFile2);
    }

    /**
     * Returns true only when prefixToFind is strictly shorter than str and str starts with it, so
     * a line exactly equal to the prefix is rejected. With prefix ab, str ab gives false and str
     * abc gives true.
     */
    private boolean hasPrefix(String prefixToFind, String str) {
        if (prefixToFind.length() >= str.length()) {
            return false;
        }
        String head = str.substring(0, prefixToFind.length());
        if (head.substring(0, prefixToFind.length()).equals(prefixToFind)) {
            return true;
        }
        return false;
    }

    /**
     * Copies one fixed entry out of a jar found on the search path into a file under tempDir, in
     * 1024-byte chunks. A missing jar or a missing entry prints explanatory lines and exits with
     * status 0; other failures are rethrown to the caller unchanged.
     */
    private void extractJarEntry(String libName) throws Exception {
        try {
            String installPath = JintegraHelpers.locateFileInPath(libName);
            if (null == installPath) {
                System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
            File installFile = new File(installPath);
            JarFile jarFile = new JarFile(installFile);
            JarEntry jarEntry = jarFile.getJarEntry(decodeString(""));
            if (null == jarEntry) {
                System.err.println(new StringBuffer().append(decodeString("")).append(libName).toString());
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
            File outFile = new File(new StringBuffer().append(this.tempDir).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
            FileOutputStream fos = new FileOutputStream(outFile);
            InputStream in = jarFile.getInputStream(jarEntry);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = in.read(buffer);
                if (-1 == bytesRead) {
                    break;
                }
                fos.write(buffer, 0, bytesRead);
            }
            // The jar is closed first, then the entry stream; the output file is flushed and
            // closed last.
            jarFile.close();
            String str = null;
            in.close();
            String str2 = null;
            fos.flush();
            fos.close();
            String str3 = null;
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Deletes each of two fixed file names wherever JintegraHelpers finds them on the search path;
     * a name that is not found or whose file is already gone is skipped without a message.
     */
    private void deleteTempFiles() {
        String installPath = JintegraHelpers.locateFileInPath(decodeString(""));
        if (null != installPath) {
            File installFile = new File(installPath);
            if (installFile.exists()) {
                installFile.delete();
            }
        }
        String installPath2 = JintegraHelpers.locateFileInPath(decodeString(""));
        if (null != installPath2) {
            File installFile2 = new File(installPath2);
            if (installFile2.exists()) {
                installFile2.delete();
            }
        }
    }

    /**
     * Single-name form of deleteTempFiles; the install command calls it after its last
     * installLicense call.
     */
    private void deleteTempFile() {
        String installPath = JintegraHelpers.locateFileInPath(decodeString(""));
        if (null != installPath) {
            File installFile = new File(installPath);
            if (installFile.exists()) {
                installFile.delete();
            }
        }
    }

    /**
     * The argument is treated as a jar name. If that jar already holds the license entry the
     * process exits with status 0; otherwise rebuildJarWithEntry writes the entry in. A
     * ZipException gets an extra message naming the argument before being rethrown, and other
     * exceptions pass through to run's install handler.
     */
    private void installLicense(String serialNumber) throws Exception {
        try {
            if (hasLicenseEntry(serialNumber)) {
                System.err.println(new StringBuffer().append(decodeString("")).append(serialNumber).toString());
                System.err.println(decodeString(""));
                System.exit(0);
            }
            rebuildJarWithEntry(serialNumber);
        } catch (ZipException e) {
            System.err.print(new StringBuffer().append(decodeString("")).append(serialNumber).append(decodeString("")).toString());
            System.err.println(decodeString(""));
            throw e;
        } catch (Exception e2) {
            throw e2;
        }
    }

    /**
     * Looks the jar up on the search path and reports whether it contains the fixed license entry
     * name. A jar that cannot be found ends the process with status 0, while a jar that cannot be
     * opened or read gives false, because every exception is caught here.
     */
    private boolean hasLicenseEntry(String libName) {
        boolean z = false;
        try {
            String installPath = JintegraHelpers.locateFileInPath(libName);
            if (null == installPath) {
                System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                System.exit(0);
            }
            File installFile = new File(installPath);
            JarFile jarFile = new JarFile(installFile);
            if (null != jarFile.getJarEntry(decodeString(""))) {
                z = true;
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * Writes a new jar beside the original, at the original path plus a decoded suffix. Its first
     * entry holds the contents of a key file found on the search path, stored under the license
     * entry name, followed by the original's other entries. copyFileContents then copies the new
     * jar over the original and deletes it. If either the jar or the key file is not found, the
     * process ends with status 0.
     */
    private void rebuildJarWithEntry(String libName) throws Exception {
        try {
            System.gc();
            String installPath = JintegraHelpers.locateFileInPath(libName);
            if (LicenseException.debugFlag == 0) {
                if (null == installPath) {
                    System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                    System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
            File installFile = new File(installPath);
            File tempInstallFile = new File(new StringBuffer().append(installPath).append(decodeString("")).toString());
            String keyPath = JintegraHelpers.locateFileInPath(decodeString(""));
            if (LicenseException.debugFlag == 0) {
                if (null == keyPath) {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
            File keySnippetFile = new File(keyPath);
            JarFile installJarFile = new JarFile(installFile);
            installJarFile.getManifest();
            JarOutputStream newJarFile = new JarOutputStream(new FileOutputStream(tempInstallFile));
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(keySnippetFile);
            // The new license entry goes in first, and the copy loop then skips any old entry with
            // that name. This keeps the output from holding the name twice, which JarOutputStream
            // would reject with a ZipException.
            newJarFile.putNextEntry(new JarEntry(decodeString("")));
            while (true) {
                int bytesRead = fis.read(buffer);
                if (-1 == bytesRead) {
                    break;
                }
                newJarFile.write(buffer, 0, bytesRead);
            }
            fis.close();
            // Copy the remaining entries, leaving out the old license entry
            Enumeration entries = installJarFile.entries();
            // With the flag zero, atEntry starts false, so hasMoreElements is checked before each
            // nextElement call. Each pass takes one entry, copies it unless it is the license
            // entry, and clears atEntry; the break after copying makes the inner while run at most
            // once.
            boolean atEntry = LicenseException.debugFlag != 0;
            while (true) {
                if (atEntry) {
                    JarEntry entry = (JarEntry) entries.nextElement();
                    while (!entry.getName().equals(decodeString(""))) {
                        InputStream is = installJarFile.getInputStream(entry);
                        newJarFile.putNextEntry(entry);
                        if (LicenseException.debugFlag == 0) {
                            while (true) {
                                int bytesRead2 = is.read(buffer);
                                if (bytesRead2 == -1) {
                                    break;
                                }
                                newJarFile.write(buffer, 0, bytesRead2);
                            }
                            break;
                        }
                    }
                    atEntry = false;
                    continue;
                }
                // Once the entries run out, the new jar is closed and the source JarFile is
                // released before copyFileContents writes over the original path.
                if (!entries.hasMoreElements()) {
                    newJarFile.close();
                    if (LicenseException.debugFlag == 0) {
                        entries = null;
                        installJarFile.close();
                        installJarFile = null;
                        copyFileContents(libName);
                        return;
                    }
                } else {
                    atEntry = true;
                }
            }
        } catch (Exception e2) {
            throw e2;
        }
    }

    /**
     * Copies the temporary jar, found on the search path as sjarNm plus a decoded suffix, over the
     * original jar byte for byte, then deletes the temporary file. The original is truncated as
     * soon as its FileOutputStream opens, so an error during the copy leaves it partly written
     * while the temporary jar remains on disk.
     */
    private void copyFileContents(String sjarNm) throws Exception {
        try {
            System.gc();
            String installPath = JintegraHelpers.locateFileInPath(sjarNm);
            String installPath2 = JintegraHelpers.locateFileInPath(new StringBuffer().append(sjarNm).append(decodeString("")).toString());
            FileInputStream fis = new FileInputStream(installPath2);
            FileOutputStream fos = new FileOutputStream(installPath);
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1; the temporary file is deleted only
            // after both streams are closed.
            while (true) {
                int bytesRead = fis.read(buffer);
                if (-1 == bytesRead) {
                    fis.close();
                    if (LicenseException.debugFlag == 0) {
                        fos.close();
                        fos = null;
                        fis = null;
                        System.gc();
                        new File(installPath2).delete();
                        return;
                    }
                }
                fos.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Same rebuild as rebuildJarWithEntry but with no new entry: every entry except the license
     * entry is copied into the temporary jar, and copyFileContents then copies it over the
     * original. A jar not found on the search path ends the process with status 0. A jar with no
     * license entry is still rewritten.
     */
    private void stripJarEntry(String libName) throws Exception {
        try {
            System.gc();
            String installPath = JintegraHelpers.locateFileInPath(libName);
            if (LicenseException.debugFlag == 0) {
                if (null == installPath) {
                    System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                    System.err.println(new StringBuffer().append(decodeString("")).append(libName).append(decodeString("")).toString());
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
            File installFile = new File(installPath);
            JarFile installJarFile = new JarFile(installFile);
            File tempInstallFile = new File(new StringBuffer().append(installPath).append(decodeString("")).toString());
            installJarFile.getManifest();
            JarOutputStream newJarFile = new JarOutputStream(new FileOutputStream(tempInstallFile));
            byte[] buffer = new byte[1024];
            // Copy every entry except the license entry
            Enumeration entries = installJarFile.entries();
            // With the flag zero, atEntry starts false, so an entry is taken only after
            // hasMoreElements confirms that one exists.
            boolean atEntry = LicenseException.debugFlag != 0;
            while (true) {
                if (atEntry) {
                    JarEntry entry = (JarEntry) entries.nextElement();
                    while (!entry.getName().equals(decodeString(""))) {
                        InputStream is = installJarFile.getInputStream(entry);
                        newJarFile.putNextEntry(entry);
                        if (LicenseException.debugFlag == 0) {
                            while (true) {
                                int bytesRead = is.read(buffer);
                                if (bytesRead == -1) {
                                    break;
                                }
                                newJarFile.write(buffer, 0, bytesRead);
                            }
                            break;
                        }
                    }
                    atEntry = false;
                    continue;
                }
                // Closing the JarOutputStream writes the archive's central directory, so the
                // temporary jar is complete before copyFileContents reads it; the source JarFile
                // is also closed before its path is overwritten.
                if (!entries.hasMoreElements()) {
                    newJarFile.close();
                    if (LicenseException.debugFlag == 0) {
                        entries = null;
                        installJarFile.close();
                        installJarFile = null;
                        copyFileContents(libName);
                        return;
                    }
                } else {
                    atEntry = true;
                }
            }
        } catch (Exception e2) {
            throw e2;
        }
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(String input) {
        char[] ca = input.toCharArray();
        int len = ca.length;
        // The key is picked by index modulo 5: remainders 0 to 3 use the case values and remainder
        // 4 keeps the initial 86, so index 7 is XORed with 44. XOR with the same value undoes
        // itself, so this one routine both encodes and decodes, and the output always has the
        // input's length.
        for (int i = 0; i < len; i++) {
            int xorVal = 86;
            switch (i % 5) {
                case 0:
                    xorVal = 59;
                    break;
                case 1:
                    xorVal = 11;
                    break;
                case 2:
                    xorVal = 44;
                    break;
                case 3:
                    xorVal = 27;
                    break;
            }
            ca[i] = (char) (ca[i] ^ xorVal);
        }
        return new String(ca);
    }
}
