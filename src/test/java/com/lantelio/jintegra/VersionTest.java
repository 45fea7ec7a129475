package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class VersionTest
{
    @Test
    void printsTheBannerABlankLineAndTheFallbackForTheJvmLines() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(bytes, true));
        try
        {
            Version.main(new String[0]);
        }
        finally
        {
            System.setOut(saved);
        }
        String[] lines = bytes.toString().split("\\R", -1);
        assertArrayEquals(new String[] {Config.bannerText, "", Messages.CANNOT_GET_JVM_VERSION_INFO, ""}, lines);
    }
}
