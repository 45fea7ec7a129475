package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lantelio.jintegra.Version;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The licence jobs with no licence installed: each ends in its refusal. */
class LicenseJobsTest
{
    /** Runs a main class in a child JVM (the jobs end in System.exit); returns its exit code and stderr lines. */
    static String[] runJava(Class<?> main, String... args) throws Exception
    {
        // Uses the java binary of the running JVM and the test's class path, so the child sees the
        // same classes.
        List<String> command = new ArrayList<>(List.of(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        // Stdout is discarded and stderr is read to its end before waitFor, so a full pipe cannot
        // stall the child.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String err = new String(process.getErrorStream().readAllBytes());
        List<String> result = new ArrayList<>();
        // The exit code comes first, then the stderr lines.
        result.add(String.valueOf(process.waitFor()));
        // The limit of -1 keeps trailing empty strings, so a stderr of one newline gives two empty
        // entries.
        result.addAll(List.of(err.split("\\R", -1)));
        return result.toArray(new String[0]);
    }

    @Test
    void theToolPrintsUsageRejectsUnknownCommandsAndShowRefusesWithNoLicence() throws Exception
    {
        assertArrayEquals(new String[] {"0", "", ""}, runJava(JintegraLicenseTool.class));
        // An unknown command is echoed on stderr, and the exit code is still 0.
        assertArrayEquals(new String[] {"0", "bogus", "", ""}, runJava(JintegraLicenseTool.class, "bogus"));
        // The command names are emptied: "" is the first command, show. No licence jar is found.
        assertArrayEquals(new String[] {"0", Version.getVersion(), "", "", "", ""},
            runJava(JintegraLicenseTool.class, ""));
        // createTempFile makes an empty file, so the path exists but holds no licence.
        File jar = File.createTempFile("product", ".jar");
        jar.deleteOnExit();
        assertArrayEquals(new String[] {"0", Version.getVersion(), jar.getPath(), jar.getPath(), "", ""},
            runJava(JintegraLicenseTool.class, "", jar.getPath()));
    }

    /** Runs the checker as the licence file names it; it returns only when a licence passes. */
    static class RunChecker
    {
        public static void main(String[] args)
        {
            // doCheck returns only when a licence passes, which would give exit code 1. The test
            // expects 0, the code the checker exits with itself.
            new JintegraLicenseChecker().doCheck(new StringBuffer(), new StringBuffer());
            System.exit(1);
        }
    }

    @Test
    void theCheckerPrintsItsLinesAndExitsWithNoLicence() throws Exception
    {
        assertArrayEquals(new String[] {"0", "", "", "", ""}, runJava(RunChecker.class));
    }

    @Test
    void noLicenceIsHandedOutWithNoLicenceInstalled()
    {
        // The licensed package names are emptied: no class gets a licence.
        assertNull(LicenseFactory.getLicense(JintegraLicenseTool.class));
        LicenseManager manager = LicenseManagerFactory.createManager("");
        // Loading is where the missing licence is refused.
        assertThrows(LicenseException.class, manager::loadLicense);
        // With no licence, check throws rather than returning false.
        assertThrows(LicenseException.class, () -> new LicenseHolder().check(false, new StringBuffer(), new StringBuffer()));
        assertNull(Container.getValue(""));
    }
}
