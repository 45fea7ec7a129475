package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the IDL generator on small nested classes and checks the IDL text, the id cache, the
 * renames and the wrapper files.
 */
class ClassInfoTest
{
    /**
     * One method per group of mappings: every primitive, Date, Object, a boxed type, a nested
     * array, an array of a class and a raw List.
     */
    public static class Shapes {
        public int count(boolean all, byte b, char c, short s, long l, float f, double d) { return 0; }
        public String name(Date when, Object any, Integer boxed) { return null; }
        public int[][] grid() { return null; }
        public Part part(Part[] parts) { return null; }
        public List items() { return null; }
    }
    public static class Part { }

    /**
     * An overload set, a member to drop, a member renamed by bare name, and a return type whose
     * class is left out.
     */
    public static class Renamed {
        public void go() { }
        public void go(int n) { }
        public void go(String s) { }
        public void stop() { }
        public void hidden() { }
        public Secret secret() { return null; }
    }
    public static class Secret { }

    /**
     * Point is registered as a struct in one test only.
     */
    public static class Plotter {
        public Point at(Point p) { return p; }
    }
    public static class Point {
        public int x;
        public final String label = "";
    }

    /**
     * Two event sources as add/remove pairs: RingListener extends EventListener and takes an
     * EventObject, while BellListener does neither.
     */
    public static class Alarm {
        public void addRingListener(RingListener l) { }
        public void removeRingListener(RingListener l) { }
        public void addBellListener(BellListener l) { }
        public void removeBellListener(BellListener l) { }
    }
    public interface RingListener extends EventListener {
        void rang(EventObject e);
    }
    public interface BellListener {
        int tolled(int times);
    }

    /**
     * The id cache and the incomplete flag are static, so each test starts with an empty cache and
     * a cleared flag, and nothing leaks between tests.
     */
    @BeforeEach
    void reset()
    {
        ClassInfo.setUuidCache(new Hashtable());
        ClassInfo.wrappersIncomplete = false;
    }

    static Hashtable analyze(Class c, Hashtable renames) throws Exception
    {
        // Analyses c and the classes it references, in a library named Lib; the result maps each
        // Class to its ClassInfo.
        return Main.analyzeClasses(c.getName(), null, "Lib", renames);
    }

    static String idl(Hashtable infos, Class c)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((ClassInfo) infos.get(c)).writeIdlDefinition(new PrintStream(out, true));
        return out.toString();
    }

    @Test
    void mapsJavaTypesToIdlAndAnalysesTheReferencedClassesOnly() throws Exception
    {
        Hashtable infos = analyze(Shapes.class, new Hashtable());
        // Only Shapes and Part: Date, Object, Integer, List and the primitives map to built-in IDL
        // types.
        assertEquals(2, infos.size());
        assertTrue(infos.containsKey(Part.class));

        String idl = idl(infos, Shapes.class);
        // boolean to VARIANT_BOOL, byte to unsigned char, char and short both to short, long to
        // __int64, and the int result to long*.
        assertTrue(idl.contains("HRESULT count([in] VARIANT_BOOL p0, [in] unsigned char p1, [in] short p2, [in] short p3, "
            + "[in] __int64 p4, [in] float p5, [in] double p6, [out, retval] long* result);"), idl);
        // Object and the boxed Integer both go as VARIANT.
        assertTrue(idl.contains("HRESULT name([in] DATE p0, [in] VARIANT p1, [in] VARIANT p2, [out, retval] BSTR* result);"), idl);
        // A two-level int array still maps to a single SAFEARRAY(long).
        assertTrue(idl.contains("HRESULT grid([out, retval] SAFEARRAY(long)* result);"), idl);
        assertTrue(idl.contains("HRESULT part([in] SAFEARRAY(IPart*) p0, [out, retval] IPart** result);"), idl);
        // A raw List has no wrapper and goes as IDispatch.
        assertTrue(idl.contains("HRESULT items([out, retval] IDispatch** result);"), idl);
        assertTrue(idl.contains("coclass Shapes {"), idl);
        assertFalse(ClassInfo.wrappersIncomplete);
    }

    @Test
    void renamesNamesOverloadsAndLeavesOutWhatIsRenamedEmpty() throws Exception
    {
        Hashtable renames = new Hashtable();
        // Classes are keyed by Class.toString() and single methods by Method.toString(); a bare
        // member name is also used as a key.
        renames.put(Renamed.class.toString(), "Machine");
        // An empty new name leaves the member or class out.
        renames.put(Renamed.class.getMethod("stop").toString(), "");
        renames.put("hidden", "shown");
        renames.put(Secret.class.toString(), "");
        Hashtable infos = analyze(Renamed.class, renames);
        assertFalse(infos.containsKey(Secret.class));

        String idl = idl(infos, Renamed.class);
        assertTrue(idl.contains("interface IMachine : IDispatch {"), idl);
        assertTrue(idl.contains("coclass Machine {"), idl);
        assertTrue(idl.contains("HRESULT go();"), idl);
        // Overloads after the first are named go_2 and go_3.
        assertTrue(idl.contains("HRESULT go_2([in] long p0);"), idl);
        assertTrue(idl.contains("HRESULT go_3([in] BSTR p0);"), idl);
        assertTrue(idl.contains("HRESULT shown();"), idl);
        assertFalse(idl.contains("stop"), idl);
        // the left-out class has no wrapper: passed as IDispatch, with a warning
        assertTrue(idl.contains("HRESULT secret([out, retval] IDispatch** result);"), idl);
        assertTrue(ClassInfo.wrappersIncomplete);

        ((ClassInfo) infos.get(Renamed.class)).saveNameMappings();
        assertEquals("go_2", renames.get(Renamed.class.getMethod("go", int.class).toString()));
        // The empty rename is kept through the save.
        assertEquals("", renames.get(Renamed.class.getMethod("stop").toString()));
    }

    @Test
    void reusesTheIdsOfTheCacheAndKeepsTheNewOnes() throws Exception
    {
        Hashtable cache = new Hashtable();
        // Three ids per class name: index 0 becomes getIid, index 1 appears as a uuid in the IDL,
        // and index 2 is the struct record id.
        cache.put(Shapes.class.getName(), new String[] { "11111111-2222-3333-4444-555555555555",
            "66666666-7777-8888-9999-aaaaaaaaaaaa", "bbbbbbbb-cccc-dddd-eeee-ffffffffffff" });
        ClassInfo.setUuidCache(cache);
        Hashtable infos = analyze(Shapes.class, new Hashtable());
        assertEquals("11111111-2222-3333-4444-555555555555", ((ClassInfo) infos.get(Shapes.class)).getIid());
        assertTrue(idl(infos, Shapes.class).contains("uuid(66666666-7777-8888-9999-aaaaaaaaaaaa)"));
        // formatUuid only adds the braces.
        assertEquals("{11111111-2222-3333-4444-555555555555}", ClassInfo.formatUuid("11111111-2222-3333-4444-555555555555"));

        // Part had no cached ids. Its new ids are stored, and a second analysis reuses them.
        Object partIid = ((ClassInfo) infos.get(Part.class)).getIid();
        assertEquals(partIid, ((String[]) ClassInfo.getUuidCache().get(Part.class.getName()))[0]);
        infos = analyze(Shapes.class, new Hashtable());
        assertEquals(partIid, ((ClassInfo) infos.get(Part.class)).getIid());
    }

    @Test
    void writesStructClassesAsStructsWithFieldAccessors() throws Exception
    {
        // structClasses is static, so the finally block removes Point again for the other tests.
        Main.structClasses.addElement(Point.class);
        try {
            Hashtable infos = analyze(Plotter.class, new Hashtable());
            assertTrue(idl(infos, Plotter.class).contains("HRESULT at([in] Point* p0, [out, retval] Point** result);"));
            // A struct class writes no interface definition of its own.
            assertEquals("", idl(infos, Point.class));

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            ByteArrayOutputStream idl = new ByteArrayOutputStream();
            ((ClassInfo) infos.get(Point.class)).writeFieldAccessors(new PrintStream(header, true), new PrintStream(idl, true), "lib-uuid");
            String record = ((String[]) ClassInfo.getUuidCache().get(Point.class.getName()))[2];
            String p = Point.class.getCanonicalName();
            // label comes before x, though x is declared first.
            assertEquals("\ttypedef [uuid(" + record + ")] struct Point {\n\t\tBSTR label;\n\t\tlong x;\n\t} Point;\n\n", idl.toString());
            // The record array holds the library uuid, the record id and the class name; the final
            // field gets a getter but no setter.
            assertEquals("\tstatic final String[] Point_RECORD = { \"lib-uuid\", \"" + record + "\", \"" + Point.class.getName() + "\" };\n"
                + "\tpublic static java.lang.String get_Point_label(" + p + " s) { return s.label; }\n"
                + "\tpublic static int get_Point_x(" + p + " s) { return s.x; }\n"
                + "\tpublic static void set_Point_x(" + p + " s, int v) { s.x = v; }\n", header.toString());
        } finally {
            Main.structClasses.removeElement(Point.class);
        }
    }

    @Test
    void writesEventSourcesAndTheirWrappersAndWarnsOfNonStandardOnes(@TempDir Path dir) throws Exception
    {
        Hashtable infos = analyze(Alarm.class, new Hashtable());
        String idl = idl(infos, Alarm.class);
        // The default source here is BellListener, not the first declared pair.
        assertTrue(idl.contains("[default, source] interface BellListener;"), idl);
        assertTrue(idl.contains("[source] interface RingListener;"), idl);

        ((ClassInfo) infos.get(Alarm.class)).writeWrapperFiles(null, dir.toString());
        ((ClassInfo) infos.get(RingListener.class)).writeWrapperFiles(null, dir.toString());
        assertFalse(ClassInfo.wrappersIncomplete);
        String proxy = Files.readString(dir.resolve("RingListenerProxy.java"));
        assertTrue(proxy.contains("implements " + RingListener.class.getCanonicalName() + " {"), proxy);
        assertTrue(proxy.contains("\tpublic void rang(java.util.EventObject p0) {\n\t\ttry {\n"
            + "\t\t\tinvokeMethodByName(\"rang\", new Object[] { p0 });"), proxy);
        // Alarm gets no wrapper file of its own; only RingListenerProxy is written.
        assertEquals(1, dir.toFile().list().length);

        ((ClassInfo) infos.get(BellListener.class)).writeWrapperFiles(null, dir.toString());
        // The non-standard listener still gets a proxy, but writing it sets the incomplete flag.
        assertTrue(ClassInfo.wrappersIncomplete);
        // The int result arrives as a Number and is unboxed.
        assertTrue(Files.readString(dir.resolve("BellListenerProxy.java")).contains("return ((Number) r).intValue();"));

        // a source interface that is left out has no wrapper
        Hashtable renames = new Hashtable();
        renames.put(BellListener.class.toString(), "");
        infos = analyze(Alarm.class, renames);
        // The flag is cleared after analysis, so only the wrapper writing can set it.
        ClassInfo.wrappersIncomplete = false;
        ((ClassInfo) infos.get(Alarm.class)).writeWrapperFiles(null, dir.toString());
        assertTrue(ClassInfo.wrappersIncomplete);
    }
}
