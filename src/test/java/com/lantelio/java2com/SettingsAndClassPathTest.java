package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.PushbackReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsAndClassPathTest
{
    static SettingsParser parse(String text) throws Exception
    {
        // A pushback size of 2 lets the parser unread up to two characters.
        return new SettingsParser(new PushbackReader(new StringReader(text), 2));
    }

    @Test
    void readsChildrenByPositionWithTheirTextAndAttributes() throws Exception
    {
        // Entries are taken by position, not by tag name, so these tags are arbitrary.
        SettingsParser root = parse("<?xml version=\"1.0\"?>\n<s>\n<a>x y</a>\n<b one=\"1\" two=\"2\"/>\n<c>false</c>\n"
            + "<d><e k=\"v\"/></d>\n<f></f>\n</s>\n");
        ParsedSettings settings = new ParsedSettings(root);
        assertEquals("x y", settings.firstEntry.text);
        assertEquals("2", settings.secondEntry.attributes.get("two"));
        assertEquals("false", settings.thirdEntry.text);
        // the renames' attributes are read by emptied names: the entry stands as "null"
        assertEquals("null", settings.classNameMap.get("null"));
        assertNull(settings.optionalEntry);
        // the less-than entity's name is emptied, so "&;" stands for it: its '<' stays in the text
        assertEquals("x<y", parse("<a>x&;y</a>").text);
    }

    @Test
    void refusesAnUnknownEntityAndAnUnmatchedCloseTag()
    {
        // "&lt;" counts as unknown, since only "&;" stands for the less-than sign.
        assertThrows(RuntimeException.class, () -> parse("<s>&lt;</s>"));
        assertThrows(RuntimeException.class, () -> parse("<s><a></b></s>"));
    }

    @Test
    void loadsClassesAndResourcesFromTheFoldersAndJarsOfTheClassPathInOrder(@TempDir Path dir) throws Exception
    {
        File jar = MainTest.makeJar(dir);
        Path folder = Files.createDirectories(dir.resolve("folder/shop"));
        // This text file shadows the jar's Till: found first on the path, it fails to define.
        Files.writeString(folder.resolve("Till.class"), "not a class");
        // Order matters: folder, then a missing jar, then the real jar; the missing one is skipped
        // without error.
        GenNetStreamClassLoader loader = new GenNetStreamClassLoader(new String[] { dir.resolve("folder").toString(),
            dir.resolve("missing.jar").toString(), jar.getPath() });

        List<URL> urls = Collections.list(loader.getResources("shop/Till.class"));
        // One URL from the folder and one from the jar, in class path order.
        assertEquals(2, urls.size());
        assertEquals(folder.resolve("Till.class").toUri().toURL(), urls.get(0));
        assertEquals("jar:" + jar.toURI() + "!/shop/Till.class", urls.get(1).toString());
        assertEquals("shop.Receipt", loader.loadClass("shop.Receipt").getName());
        assertThrows(ClassFormatError.class, () -> loader.loadClass("shop.Till"));
        // A name ending in ".class" is taken as a class named class in package shop.Receipt, which
        // does not exist.
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("shop.Receipt.class"));
    }
}
