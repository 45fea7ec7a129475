package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest
{
    /**
     * The add/remove pair for SaleListener makes Till an event source, and Receipt is a returned
     * class, so both wrappers and source interfaces are exercised.
     */
    static final String[][] SOURCES = {
        { "shop/Till.java", "package shop; public class Till {"
            + " public Receipt sell(int count, String item) { return null; }"
            + " public void addSaleListener(SaleListener l) {} public void removeSaleListener(SaleListener l) {} }" },
        { "shop/Receipt.java", "package shop; public class Receipt { public double total; }" },
        { "shop/SaleListener.java", "package shop; public interface SaleListener extends java.util.EventListener {"
            + " void sold(java.util.EventObject e); }" },
    };

    /** Compiles the sources into a jar in dir. */
    static File makeJar(Path dir) throws Exception
    {
        Path src = Files.createDirectories(dir.resolve("src/shop"));
        Path classes = Files.createDirectories(dir.resolve("classes"));
        // Two slots for "-d" and the class folder, then one per source.
        String[] args = new String[SOURCES.length + 2];
        args[0] = "-d";
        args[1] = classes.toString();
        for (int i = 0; i < SOURCES.length; i++) {
            Path file = dir.resolve("src").resolve(SOURCES[i][0]);
            Files.writeString(file, SOURCES[i][1]);
            args[i + 2] = file.toString();
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        File jar = dir.resolve("shop.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            for (String name : new String[] { "Till", "Receipt", "SaleListener" }) {
                out.putNextEntry(new JarEntry("shop/" + name + ".class"));
                out.write(Files.readAllBytes(classes.resolve("shop/" + name + ".class")));
            }
        }
        return jar;
    }

    @Test
    void writesTheTypeLibraryAndWrappersOfTheSettingsClasses(@TempDir Path dir) throws Exception
    {
        File jar = makeJar(dir);
        Path settings = dir.resolve("till.settings");
        Files.writeString(settings, "<settings>\n<classes>shop.Till</classes>\n<lib/>\n<flag>false</flag>\n"
            + "<renames></renames>\n<ids></ids>\n<classpath>" + jar + "</classpath>\n</settings>\n");
        Path work = Files.createDirectories(dir.resolve("work"));

        // Main runs in its own JVM with this test's class path and work as its current folder, so
        // its relative outputs land in work; stderr is merged into the read output.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Main.class.getName(), settings.toString())
            .directory(work.toFile()).redirectErrorStream(true).start();
        // The limit -1 keeps the empty string after the last newline: six printed lines give seven
        // elements.
        List<String> lines = Arrays.asList(new String(p.getInputStream().readAllBytes()).split("\n", -1));
        // All output is read before waiting, so the child never blocks on a full pipe.
        assertEquals(0, p.waitFor());

        // Main's messages are emptied literals: one "analysing" line for each of the three classes, the
        // "creating" line and the wrapper line are empty; the closing line is the library name, whose
        // attribute is read by an emptied name and so stands as "null".
        assertEquals(Arrays.asList("", "", "", "", "", "null", ""), lines);
        // The library name here is "null", so the IDL file is named so.
        String idl = Files.readString(work.resolve("null"));
        assertTrue(idl.contains("interface ITill : IDispatch {"), idl);
        assertTrue(idl.contains("[id(1)] HRESULT addSaleListener([in] SaleListener* p0);"), idl);
        // int and String become long and BSTR, and the Receipt result comes back as IReceipt.
        assertTrue(idl.contains("HRESULT sell([in] long p0, [in] BSTR p1, [out, retval] IReceipt** result);"), idl);
        assertTrue(idl.contains("[default, source] interface SaleListener;"), idl);
        assertTrue(idl.contains("[id(1), propput] HRESULT total([in] double value);"), idl);
        String proxy = Files.readString(work.resolve("SaleListenerProxy.java"));
        assertTrue(proxy.contains("public class SaleListenerProxy extends com.lantelio.jintegra.Dispatch implements shop.SaleListener {"), proxy);
        assertTrue(proxy.contains("invokeMethodByName(\"sold\", new Object[] { p0 });"), proxy);
        // Exactly two files are written: the IDL and the one listener proxy.
        assertEquals(2, work.toFile().list().length);
    }

    @Test
    void twoArgumentsPrintTheHelpOnly() throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[] { "a.settings", "b" });
        } finally {
            System.setOut(stdout);
        }
        // the help message is an emptied literal
        assertEquals(System.lineSeparator(), out.toString());
    }
}
