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
 * Command line tool for product activation information:
 * <ol type="1">
 *   <li>It shows the product activation information found in the installed license data.</li>
 *   <li>It embeds product activation information into Jintegra jar files.</li>
 *   <li>It removes product activation information from Jintegra jar files.</li>
 * </ol>
 */
public class JintegraLicenseTool implements LicenseCheck {

    protected static final String constantText1 = "";
    protected static final String constantText2 = "";
    protected static final String constantText3 = "";
    protected static final String constantText4 = "";
    protected static final String constantText5 = "";
    protected static final String constantText6 = "";

    protected static final String constantText7 = "";
    protected static final String constantText8 = "";
    protected static final String constantText9 = "";
    protected static final String constantText10 = "";
    protected static final String constantText11 = "";
    protected static final String constantText12 = "";
    protected static final String constantText13 = "";
    protected static final String constantText14 = "";
    protected static final String constantText15 = "";
    protected static final String constantText16 = "";
    protected static final String constantText17 = "";
    protected static final String constantText18 = "";
    protected static final String constantText19 = "";
    protected static final String constantText20 = "";
    protected static final String constantText21 = "";
    protected static final String constantText22 = "";
    protected static final String constantText23 = "";
    protected static final String constantText24 = "";

    /** The directory into which extracted license data is written. */
    protected String homeDir;

    /**
     * Constructor.
     */
    protected JintegraLicenseTool() {
        homeDir = System.getProperties().getProperty(decodeString(""));
    }

    /**
     * Run the tool.
     *
     * @param args The command line arguments.
     */
    protected void run(String[] args) {
        runCommand(args);
    }

    /**
     * Read the command line arguments and run the desired command.
     *
     * @param args The command line arguments.
     */
    private void runCommand(String[] args) {
        boolean flag = LicenseException.controlFlag;
        int i = args.length;
        if (!flag) {

            if (i == 0) {
                // Send message for no command and exit
                System.err.println(decodeString(""));
                return;
            }
            i = args[0].equals(decodeString("")) ? 1 : 0;

        }
        if (!flag) {
            if (i != 0) {
                printVersion();

                if (!flag) {
                    if (args.length == 2) {
                        System.err.println(decodeString("") + args[1] + decodeString(""));
                        if (!hasJarEntry(args[1])) {
                            System.err.println(decodeString("") + args[1] + "");
                            System.err.println(decodeString(""));
                            return;
                        }
                        // The jar file has the license entry.  Now show its properties.
                    } else {
                        System.err.println(decodeString(""));
                        i = hasJarEntry(decodeString("")) ? 1 : 0;
                        if (i == 0) {
                            System.err.println(decodeString(""));
                            System.err.println(decodeString(""));
                            return;
                        }
                        System.err.println(decodeString(""));
                        i = hasJarEntry(decodeString("")) ? 1 : 0;
                        if (i == 0) {
                            System.err.println(decodeString(""));
                            System.err.println(decodeString(""));
                            return;
                        }
                    }
                }

                try {
                    new JintegraLicenseManager().loadLicense();
                    SecureVector seats = (SecureVector) Container.getValue(decodeString(""));
                    System.err.println();
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    if (!flag) {
                        for (int ix = 0; ix < seats.size(this); ix++) {
                            printLicenseInfo((JintegraProductSpecificLicenseImpl) seats.elementAt(this, ix));
                            System.err.println(decodeString(""));
                        }
                    }
                    return;
                } catch (final Exception e) {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.exit(0);
                    return;
                }
            }
            i = args[0].equals(decodeString("")) ? 1 : 0;
        }

        if (!flag) {
            if (i != 0) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                return;
            }
            i = args[0].equals(decodeString("")) ? 1 : 0;
        }

        if (!flag) {
            if (i != 0) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                return;
            }
            i = args[0].equals(decodeString("")) ? 1 : 0;
        }

        if (!flag) {
            if (i != 0) {
                try {
                    printVersion();
                    System.err.println(decodeString(""));
                    if (flag) {
                        // Nothing to do
                    } else if (args.length == 2) {
                        System.err.println(decodeString("") + args[1] + decodeString(""));
                        processJar(args[1]);
                        deleteTempFile();
                        System.err.println(decodeString(""));
                        return;
                    } else {
                        System.err.println(decodeString(""));
                        processJar(decodeString(""));
                        System.err.println(decodeString(""));
                    }
                    processJar(decodeString(""));
                    deleteTempFile();
                    System.err.println(decodeString(""));
                    return;
                } catch (final Exception e) {
                    System.err.println(decodeString("") + e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }
            i = args[0].equals(decodeString("")) ? 1 : 0;
        }

        if (!flag) {
            if (i != 0) {
                try {
                    printVersion();
                    System.err.println(decodeString(""));
                    if (!flag) {
                        if (args.length == 2) {
                            System.err.println(decodeString("") + args[1] + decodeString(""));
                            copyJarEntries(args[1]);
                            return;
                        } else {
                            System.err.println(decodeString(""));
                            copyJarEntries(decodeString(""));
                            System.err.println(decodeString(""));
                        }
                    }
                    copyJarEntries(decodeString(""));
                    return;
                } catch (final Exception e) {
                    System.err.println(decodeString("") + e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }
        }

        System.err.println(decodeString("") + args[0]);
        System.err.println(decodeString(""));
    }

    /**
     * Print the license information to stderr.
     *
     * @param pspli The license information.
     */
    private void printLicenseInfo(JintegraProductSpecificLicenseImpl pspli) {
        System.err.println(decodeString("") + pspli.productName);
        System.err.println(decodeString("") + pspli.serialNumber);
        System.err.println(decodeString("") + Version.getVersion());
        System.err.println(decodeString("") + pspli.productVersion);
        System.err.println(decodeString("") + pspli.vendor);
        System.err.println(decodeString("") + pspli.licenseData.licenseType);
        if (pspli.licenseData.licenseType.equals(decodeString(""))) {
            System.err.println(decodeString("")
                    + pspli.seatCount + decodeString(""));
            // check if the issue date is older than the allowed number of days.
            if (isOlderThanDays(pspli.licenseData.expiryDate, pspli.seatCount)) {
                System.err.println(decodeString(""));
            }
        }
        final Date date = new Date(Long.parseLong(pspli.licenseData.expiryDate));
        System.err.println(decodeString("")
                + DateFormat.getDateInstance(DateFormat.LONG).format(date));
    }


    /**
     * Print the version information to stderr.
     */
    private void printVersion() {
        System.err.println(decodeString("") + Version.getVersion()
                + decodeString(""));
    }


    /**
     * Check whether the given timestamp is older than the given number of days past.
     *
     * @param timestamp The timestamp to check (milliseconds since 1970).
     * @param days      The number of days in the past that a valid timestamp may be.
     * @return True if the timestamp is older, or cannot be parsed.
     */
    private boolean isOlderThanDays(String timestamp, int days) {
        try {
            Date issueTimestamp = new Date(Long.parseLong(timestamp));
            long currentTimestamp = new Date().getTime();
            long timeDiff = (currentTimestamp - issueTimestamp.getTime()) / 1000;
            if (timeDiff > days * 24 * 60 * 60)
                return true;
        } catch (NumberFormatException e) {
            return true;
        }
        return false;
    }

    /**
     * The entry point for the program.
     *
     * @param args The command line arguments.
     */
    public static void main(String[] args) {
        try {
            new JintegraLicenseTool().run(args);
        } catch (final Exception e) {
            System.err.println(decodeString(""));
            System.err.println(decodeString("") + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Remove the given product's entry from the license file.
     *
     * @param lic The name of the entry to remove.
     */
    private void removeLicenseEntry(String lic) throws FileNotFoundException, IOException {
        boolean flag = LicenseException.controlFlag;
        String licDir = JintegraHelpers.findFileDirectory(decodeString(""));
        if (!flag) {
            if (null == licDir) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }

        // The data for removal.
        String pIDToRemove = decodeString("") + lic + "" + decodeString("");
        // The file to read.
        String rawFilename = licDir + JintegraHelpers.fileSeparator + decodeString("");
        File readFile = new File(rawFilename);
        FileInputStream fis = new FileInputStream(readFile);
        BufferedInputStream bis = new BufferedInputStream(fis);
        BufferedReader br = new BufferedReader(new InputStreamReader(bis));

        // The file to write to.
        String back = licDir + JintegraHelpers.fileSeparator + decodeString("");
        File writeFile = new File(back);
        if (writeFile.exists()) {
            writeFile.delete();
        }
        writeFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(writeFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos));

        // Read the file by lines, remove the data in question if it's there, write down the rest.
        boolean isRemoving = true;
        boolean wasReplaced = false;
        String line;
        while ((line = br.readLine()) != null) {
            boolean isLicenseLine = line.equals(pIDToRemove);
            if (!flag) {
                if (isLicenseLine) {
                    // Found the entry: stop copying lines until its end.
                    wasReplaced = true;
                    isRemoving = false;
                }
            }
            if (isRemoving) {
                // Write the line.
                line += "\n";
                bw.write(line, 0, line.length());
            }
            if (!isRemoving || !flag) {
                isLicenseLine = line.equals(decodeString(""));
                if (!flag) {
                    if (isLicenseLine) {
                        // Start writing lines again.
                        isRemoving = true;
                    }
                }
            }
        }
        // Clean up
        bw.flush();
        br.close();
        bis.close();
        fis.close();
        fos.close();
        bos.close();
        bw.close();
        br = null;
        bis = null;
        fis = null;
        fos = null;
        bos = null;
        bw = null;
        System.gc();

        // Move the temporary file to the real file.
        readFile.delete();
        writeFile.renameTo(readFile);

        if (flag) {
            System.exit(wasReplaced ? 1 : 0);
            return;
        }

        if (!wasReplaced) {
            System.err.println(decodeString("") + lic + decodeString(""));
            System.err.println(decodeString(""));
            System.exit(0);
        } else {
            System.err.println(decodeString("") + lic + decodeString(""));
        }
    }

    /**
     * Merge the product snippets of one license file into another. A snippet whose header line matches one in the
     * target file replaces it; the other snippets are written before the closing line of the target file.
     */
    private void updateLicenseFile() throws FileNotFoundException, IOException {
        boolean flag = LicenseException.controlFlag;
        // Locate the license file with the new snippets.
        String licDir = JintegraHelpers.findFileDirectory(decodeString(""));
        if (!flag) {
            if (null == licDir) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
        // The container for all the snippet info we collect.
        Vector pSnips = new Vector();
        // The product name read from the third line of the new license file.
        String pName = null;

        // The file to read.
        String rawFilename = licDir + JintegraHelpers.fileSeparator + decodeString("");
        File readFile = new File(rawFilename);
        if (!flag) {
            if (!readFile.exists()) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
        FileInputStream fis = new FileInputStream(readFile);
        BufferedInputStream bis = new BufferedInputStream(fis);
        BufferedReader br = new BufferedReader(new InputStreamReader(bis));
        String line;
        int lineNumber = 1;
        boolean gotOld = true;
        ProdSnippetInfo psi = new ProdSnippetInfo();
        while ((line = br.readLine()) != null) {
            if (!flag) {
                if (3 == lineNumber) {
                    pName = line;
                }
                if (hasPrefix(decodeString(""), line)) {
                    psi.headerLine = decodeString("") + line;
                    gotOld = false;
                }
            }
            if (!flag) {
                if (hasPrefix(decodeString(""), line)) {
                    psi.secondLine = decodeString("") + line;
                }
                if (hasPrefix(decodeString(""), line)) {
                    psi.thirdLine = decodeString("") + line;
                }
            }
            if (!flag) {
                if (hasPrefix(decodeString(""), line)) {
                    psi.fourthLine = decodeString("") + line;
                }
                if (line.equals(decodeString(""))) {
                    // The closing line marks the end of the snippet.
                    psi.closingLine = decodeString("") + line;
                    // Save the snippet and make a new one.
                    pSnips.addElement(psi);
                    psi = new ProdSnippetInfo();
                }
            }
            lineNumber++;
        }
        // No snippet header found means there is nothing to update.
        if (!flag) {
            if (gotOld) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }

        // The license file to update.
        licDir = JintegraHelpers.findFileDirectory(decodeString(""));
        if (!flag) {
            if (null == licDir) {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
        } else {
            System.exit(0);
        }

        rawFilename = licDir + JintegraHelpers.fileSeparator + decodeString("");
        readFile = new File(rawFilename);
        FileInputStream fis2 = new FileInputStream(readFile);
        BufferedInputStream bis2 = new BufferedInputStream(fis2);
        BufferedReader br2 = new BufferedReader(new InputStreamReader(bis2));

        // The temporary output file.
        String back = licDir + JintegraHelpers.fileSeparator + decodeString("");
        File writeFile = new File(back);
        if (writeFile.exists()) {
            writeFile.delete();
        }
        writeFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(writeFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos));

        // False while an old snippet that is being replaced is skipped.
        boolean isCopying = true;
        boolean replacedAny = false;
        lineNumber = 1;
        while ((line = br2.readLine()) != null) {
            if (lineNumber == 9 && !line.equals(pName)) {
                // The product of the file to update does not match the new license data.
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                bw.flush();
                fos.close();
                bos.close();
                bw.close();
                fos = null;
                bos = null;
                bw = null;
                System.gc();
                writeFile.delete();
                System.exit(0);
            }

            if (hasPrefix(decodeString(""), line)) {
                // Scan our collected snippets to see if one replaces this one.
                for (int i = 0; !flag && i < pSnips.size(); i++) {
                    ProdSnippetInfo info = (ProdSnippetInfo) pSnips.elementAt(i);
                    if (info.headerLine.equals(line)) {
                        replacedAny = true;
                        isCopying = false;
                        // Print out the newer ones.
                        info.headerLine += "\n";
                        info.secondLine += "\n";
                        info.thirdLine += "\n";
                        info.fourthLine += "\n";
                        info.closingLine += "\n";
                        bw.write(info.headerLine, 0, info.headerLine.length());
                        bw.write(info.secondLine, 0, info.secondLine.length());
                        bw.write(info.thirdLine, 0, info.thirdLine.length());
                        bw.write(info.fourthLine, 0, info.fourthLine.length());
                        bw.write(info.closingLine, 0, info.closingLine.length());
                        // Mark the snippet so it doesn't get printed out again.
                        info.written = true;
                    }
                }
            }
            if (line.equals(decodeString(""))) {
                // Nothing was replaced: write out the snippets that haven't been written yet.
                if (!replacedAny) {
                    for (int i = 0; !flag && i < pSnips.size(); i++) {
                        ProdSnippetInfo info = (ProdSnippetInfo) pSnips.elementAt(i);
                        if (!flag) {
                            if (info.written == false) {
                                // Print out the newer ones.
                                info.headerLine += "\n";
                                info.secondLine += "\n";
                                info.thirdLine += "\n";
                                info.fourthLine += "\n";
                                info.closingLine += "\n";
                                bw.write(info.headerLine, 0, info.headerLine.length());
                                bw.write(info.secondLine, 0, info.secondLine.length());
                                bw.write(info.thirdLine, 0, info.thirdLine.length());
                                bw.write(info.fourthLine, 0, info.fourthLine.length());
                                bw.write(info.closingLine, 0, info.closingLine.length());
                            }
                        } else {
                            bw.write(info.closingLine, 0, info.closingLine.length());
                        }
                    }
                }
            }
            if (isCopying) {
                line += "\n";
                bw.write(line, 0, line.length());
            }
            if (!isCopying) {
                // The end of the replaced snippet: copy lines again.
                if (line.equals(decodeString(""))) {
                    isCopying = true;
                }
            }
            lineNumber++;
        }
        bw.flush();
        br2.close();
        bis2.close();
        fis2.close();
        fos.close();
        bos.close();
        bw.close();
        br.close();
        bis.close();
        fis.close();
        br2 = null;
        bis2 = null;
        fis2 = null;
        br = null;
        bis = null;
        fis = null;
        fos = null;
        bos = null;
        bw = null;
        System.gc();

        readFile.delete();
        writeFile.renameTo(readFile);
    }


    /**
     * Return true if the string starts with the given prefix.
     *
     * @param prefix The prefix to look for.
     * @param line   The text which may or may not have the prefix.
     * @return True if the text begins with the prefix.
     */
    private boolean hasPrefix(String prefix, String line) {
        if (prefix.length() >= line.length()) {
            return false;
        }
        line.substring(0, prefix.length());
        if (line.substring(0, prefix.length()).equals(prefix)) {
            return true;
        }
        return false;
    }

    /**
     * Extract the license entry of the given jar file and write it into {@link #homeDir}.
     *
     * @param jarFilename The jar file to read.
     * @throws Exception If the jar file cannot be read or the entry cannot be written.
     */
    private void extractJarEntry(String jarFilename) throws Exception {
        try {
            // The location of the jar file.
            String rawFilename = JintegraHelpers.resolveFilePath(jarFilename);

            if (rawFilename == null) {
                System.err.println(decodeString("") + jarFilename + decodeString(""));
                System.err.println(decodeString("") + jarFilename + decodeString(""));
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }

            File lccFile = new File(rawFilename);

            JarFile destinationJar = new JarFile(lccFile);

            JarEntry licenseNewEntry = destinationJar.getJarEntry(decodeString(""));

            if (licenseNewEntry == null) {
                System.err.println(decodeString("") + jarFilename);
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }

            // The location where we will copy the contents of the entry.
            File outputLccFile = new File(homeDir + JintegraHelpers.fileSeparator + decodeString(""));
            FileOutputStream fos = new FileOutputStream(outputLccFile);

            InputStream src = destinationJar.getInputStream(licenseNewEntry);
            byte[] byteBuffer = new byte[1024];
            int len;
            while ((len = src.read(byteBuffer)) != -1) {
                fos.write(byteBuffer, 0, len);
            }
            destinationJar.close();
            destinationJar = null;
            src.close();
            src = null;
            fos.flush();
            fos.close();
            fos = null;
       } catch (final Exception e) {
            throw e;
       }
   }

    /**
     * Erase all temporary files that we might have created.
     */
    private void deleteTempFiles() {
        String rawFilename = JintegraHelpers.resolveFilePath(decodeString(""));
        if (rawFilename != null) {
            File deletableItem = new File(rawFilename);
            if (deletableItem.exists()) {
                deletableItem.delete();
            }
        }
        rawFilename = JintegraHelpers.resolveFilePath(decodeString(""));
        if (rawFilename != null) {
            File deletableItem = new File(rawFilename);
            if (deletableItem.exists()) {
                deletableItem.delete();
            }
        }
    }

    /**
     * Erase the temporary file that we might have created.
     */
    private void deleteTempFile() {
        String rawFilename = JintegraHelpers.resolveFilePath(decodeString(""));
        if (rawFilename != null) {
            File deletableItem = new File(rawFilename);
            if (deletableItem.exists()) {
                deletableItem.delete();
            }
        }
    }

    /**
     * Embed the activation information into the given jar file.
     *
     * @param jarFilename The jar file to process.
     * @throws Exception If the jar file cannot be rebuilt.
     */
    private void processJar(String jarFilename) throws Exception {
        try {
            if (hasJarEntry(jarFilename)) {
                System.err.println(decodeString("") + jarFilename);
                System.err.println(decodeString(""));
                System.exit(0);
            }
            rebuildJar(jarFilename);
        } catch (final ZipException e) {
            System.err.print(decodeString("") + jarFilename + decodeString(""));
            System.err.println(decodeString(""));
            throw e;
       } catch (final Exception e) {
            throw e;
       }
   }

    /**
     * Return true if the given jar file has the license entry.
     *
     * @param jarFilename The name of the jar file to check.
     * @return True if the file has the license entry.
     */
    private boolean hasJarEntry(String jarFilename) {
        try {
            // The location of the jar file.
            String rawFilename = JintegraHelpers.resolveFilePath(jarFilename);

            if (rawFilename == null) {
                System.err.println(decodeString("") + jarFilename + decodeString(""));
                System.err.println(decodeString("") + jarFilename + decodeString(""));
                System.exit(0);
            }

            File lccFile = new File(rawFilename);
            JarFile destinationJar = new JarFile(lccFile);

            JarEntry licenseNewEntry = destinationJar.getJarEntry(decodeString(""));
            if (licenseNewEntry != null) {
                return true;
            }
            return false;
        } catch (final Exception e) {
        }
        return false;
    }

    /**
     * Rebuild the given jar file. The result will contain the license entry followed by all the old entries except
     * an old license entry.
     *
     * @param jarFilename The name of the jar file to rebuild.
     */
    private void rebuildJar(String jarFilename) throws Exception {
        boolean flag = LicenseException.controlFlag;
        try {
            System.gc();

            // The location of the jar file to rebuild.
            String rawFilename = JintegraHelpers.resolveFilePath(jarFilename);

            if (!flag) {
                if (rawFilename == null) {
                    System.err.println(decodeString("") + jarFilename + decodeString(""));
                    System.err.println(decodeString("") + jarFilename + decodeString(""));
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
            // The jar file to rebuild.
            File lccFile = new File(rawFilename);

            // The temporary jar file that receives the new contents.
            File lccFile2 = new File(rawFilename + decodeString(""));

            rawFilename = JintegraHelpers.resolveFilePath(decodeString(""));
            if (!flag) {
                if (null == rawFilename) {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }

            File inputLccFile = new File(rawFilename);
            JarFile inputJar = new JarFile(lccFile);

            inputJar.getManifest();

            JarOutputStream out = new JarOutputStream(new FileOutputStream(lccFile2));

            byte buffer[] = new byte[1024];

            // The license file which we will be copying into the new jar.
            FileInputStream in = new FileInputStream(inputLccFile);
            out.putNextEntry(new JarEntry(decodeString("")));
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
            in.close();

            // Copy all the other entries from the old jar into the new one.
            Enumeration e = inputJar.entries();
            for (boolean done = false; !flag && !done;) {
                if (e.hasMoreElements()) {
                    JarEntry ze = (JarEntry) e.nextElement();
                    // Unless this is the license entry, copy it to the output file.
                    if (!ze.getName().equals(decodeString(""))) {
                        InputStream zin = inputJar.getInputStream(ze);
                        out.putNextEntry(ze);
                        for (boolean readingStream = true; !flag && readingStream;) {
                            if ((nRead = zin.read(buffer)) != -1) {
                                out.write(buffer, 0, nRead);
                                readingStream = true;
                            } else {
                                readingStream = false;
                            }
                        }
                    }
                    done = false;
                } else {
                    done = true;
                }
            }
            out.close();

            out = null;
            e = null;
            in = null;
            inputJar.close();
            inputJar = null;

            copyFile(jarFilename);
        } catch (final Exception e) {
            throw e;
        }
    }

    /**
     * Copy the rebuilt temporary jar file over the given jar file. Then erase the temporary file.
     *
     * @param jarFilename The jar file to replace.
     * @throws Exception If the file cannot be copied.
     */
    private void copyFile(String jarFilename) throws Exception {
        boolean flag = LicenseException.controlFlag;
        try {
            System.gc();
            // The location of the jar file to replace.
            String rawOldJar1 = JintegraHelpers.resolveFilePath(jarFilename);

            // The location of the rebuilt temporary jar file.
            String rawOldJar2 = JintegraHelpers.resolveFilePath(jarFilename + decodeString(""));

            File lccFile2 = new File(rawOldJar2);
            FileInputStream in = new FileInputStream(lccFile2);
            FileOutputStream out = new FileOutputStream(rawOldJar1);

            byte buffer[] = new byte[1024];

            int nRead;
            for (boolean readingStream = true; !flag && readingStream;) {
                if ((nRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, nRead);
                    readingStream = true;
                } else {
                    readingStream = false;
                }
            }
            in.close();
            out.close();

            out = null;
            in = null;
            System.gc();
            File deleteFile = new File(rawOldJar2);
            deleteFile.delete();
        } catch (final Exception e) {
            throw e;
        }
    }

    /**
     * Copy all jar entries except the license entry into a new jar file, then replace the given jar with it.
     *
     * @param jarFilename The jar file to process.
     */
    private void copyJarEntries(String jarFilename) throws Exception {
        boolean flag = LicenseException.controlFlag;
        try {
            System.gc();


            // The location of the jar file to rewrite.
            String rawFilename = JintegraHelpers.resolveFilePath(jarFilename);

            if (!flag) {
                if (rawFilename == null) {
                    System.err.println(decodeString("") + jarFilename + decodeString(""));
                    System.err.println(decodeString("") + jarFilename + decodeString(""));
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }

            // The location of the jar file to be rewritten.
            File lccFile = new File(rawFilename);

            JarFile inputJar = new JarFile(lccFile);

            // The location of the new jar file.
            File lccFile2 = new File(rawFilename + decodeString(""));

            inputJar.getManifest();

            JarOutputStream out = new JarOutputStream(new FileOutputStream(lccFile2));

            byte buffer[] = new byte[1024];

            // Copy all the other entries from the old jar into the new one.
            Enumeration e = inputJar.entries();
            for (boolean done = false; !flag && !done;) {
                if (e.hasMoreElements()) {
                    JarEntry ze = (JarEntry) e.nextElement();
                    // Unless this is the license entry, copy it to the output file.
                    if (!ze.getName().equals(decodeString(""))) {
                        InputStream zin = inputJar.getInputStream(ze);
                        out.putNextEntry(ze);
                        int nRead;

                        while (!flag && ((nRead = zin.read(buffer)) != -1)) {
                            out.write(buffer, 0, nRead);
                        }
                    }
                    done = false;
                } else {
                    done = true;
                }
            }
            out.close();
            out = null;
            e = null;
            inputJar.close();
            inputJar = null;
            lccFile = null;

            copyFile(jarFilename);
        } catch (final Exception e) {
            throw e;
        }
    }


    private static String decodeString(String toDecode) {
      char[] charArray = toDecode.toCharArray();
      char inChar;
        for (int count = 0, nLen = charArray.length; count < nLen; count++) {
            inChar = charArray[count];
            switch(count % 5) {
              case 0:
                inChar = (char)(inChar^111);
                break;
   
              case 1:
                inChar = (char)(inChar^86);
                break;

              case 2:
                inChar = (char)(inChar^59);
                break;

              case 3:
                inChar = (char)(inChar^79);
                break;

              default:
                inChar = (char)(inChar^102);
                break;
            }
            charArray[count] = inChar;
      }
      return new String(charArray);
    }
}
