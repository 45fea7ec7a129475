package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Swing main window, opened as Main opens it with no argument. */
class MainDialogTest
{
    @TempDir
    Path dir;
    MainDialog window;
    String jar;

    @BeforeEach
    void open() throws Exception
    {
        org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs an X display");
        jar = makeJar(dir);
        Main.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof MainDialog && f.isVisible())
                window = (MainDialog) f;
        chooseFile(window.addClasspathButton, new File(jar));
        EventQueue.invokeAndWait(() -> {
            window.outputDirField.setText(dir.toString());
            window.libraryNameField.setText("Shapes");
        });
    }

    @AfterEach
    void close()
    {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /** Compiles two classes into a jar of their own, so that only the window's class path holds them. */
    static String makeJar(Path dir) throws Exception
    {
        Path circle = Files.writeString(dir.resolve("Circle.java"),
                "package shapes; public class Circle { public double radius; public double area() { return radius * radius * 3.14; } }");
        Path square = Files.writeString(dir.resolve("Square.java"), "package shapes; public class Square { public double side; }");
        Path classes = Files.createDirectories(dir.resolve("classes"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), circle.toString(), square.toString()));
        File jarFile = dir.resolve("shapes.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
            for (String entry : new String[] {"shapes/Circle.class", "shapes/Square.class"}) {
                out.putNextEntry(new JarEntry(entry));
                out.write(Files.readAllBytes(classes.resolve(entry)));
            }
        }
        return jarFile.getPath();
    }

    /** The tree node of the test's jar. */
    TreeItem jarNode()
    {
        TreeItem root = (TreeItem) ClassTreeViewPanel.getTree(window.classTreePanel).getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
            if (((TreeItem) root.getChildAt(i)).name.equals(jar))
                return (TreeItem) root.getChildAt(i);
        throw new AssertionError("the jar is not in the tree");
    }

    /** Ticks a class or a package of the test's jar as a user does: a click on its row in the class tree. */
    void clickClass(String name) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            JTree tree = ClassTreeViewPanel.getTree(window.classTreePanel);
            for (java.util.Enumeration e = jarNode().preorderEnumeration(); e.hasMoreElements(); ) {
                TreeItem node = (TreeItem) e.nextElement();
                TreePath path = new TreePath(node.getPath());
                tree.expandPath(path.getParentPath());
                if (node.name.equals(name)) {
                    Rectangle r = tree.getPathBounds(path);
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
                    return;
                }
            }
        });
    }

    String generate() throws Exception
    {
        EventQueue.invokeAndWait(() -> window.generateButton.doClick());
        return window.statusField.getText();
    }

    String idl() throws Exception
    {
        return Files.readString(dir.resolve("Shapes"));
    }

    @Test
    void generatesTheTypeLibraryOfTheTickedClassFromAJar() throws Exception
    {
        clickClass("shapes.Circle");
        assertEquals("shapes.Circle", window.classTreePanel.getSelectedClassesCommaSeparatedList());

        generate();

        String idl = idl();
        assertTrue(idl.contains(Main.typelibUuid), idl);
        assertTrue(idl.contains("Circle"), idl);
    }

    /** Picks a file in the file chooser that a button or menu item opens, as a user does. */
    void chooseFile(javax.swing.AbstractButton item, File file) throws Exception
    {
        EventQueue.invokeLater(() -> item.doClick());
        javax.swing.JFileChooser chooser = null;
        for (int i = 0; chooser == null && i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof javax.swing.JDialog)
                    chooser = find(w);
        }
        javax.swing.JFileChooser found = chooser;
        assertTrue(found.accept(file), "the chooser's filter shows the file");
        EventQueue.invokeAndWait(() -> {
            found.setCurrentDirectory(file.getParentFile());
            found.setSelectedFile(file);
            found.approveSelection();
        });
        EventQueue.invokeAndWait(() -> { });
    }

    static javax.swing.JFileChooser find(java.awt.Container c)
    {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.JFileChooser)
                return (javax.swing.JFileChooser) child;
            if (child instanceof java.awt.Container && find((java.awt.Container) child) != null)
                return find((java.awt.Container) child);
        }
        return null;
    }

    @Test
    void savesTheSelectionAndLoadsASettingsFile() throws Exception
    {
        clickClass("shapes.Circle");
        File saved = dir.resolve("saved.xml").toFile();
        chooseFile(window.saveSettingsItem, saved);
        String text = Files.readString(saved.toPath());
        assertTrue(text.contains("shapes.Circle") && text.contains(jar) && text.contains("Shapes"), text);

        // A settings file in the command line's format: classes, library, flag, renames, IDs, class path.
        File load = dir.resolve("load.xml").toFile();
        try (PrintWriter out = new PrintWriter(load)) {
            out.println("<s><c>shapes.Circle</c><l/><f></f><r></r><i></i><p>" + jar + "</p></s>");
        }
        close();
        Main.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof MainDialog && f.isVisible())
                window = (MainDialog) f;
        chooseFile(window.loadSettingsItem, load);

        assertEquals("shapes.Circle", window.classTreePanel.getSelectedClassesCommaSeparatedList());
        assertEquals("", window.libraryNameField.getText());
        String[] classpath = window.classTreePanel.getSaneClasspath();
        assertEquals(jar, classpath[classpath.length - 1]);
    }

    /** Opens Options > Names…, the Swing names editor, and shows the class of a row of its tree. */
    NameMappingDialog openNames(int row) throws Exception
    {
        EventQueue.invokeLater(() -> window.showNamesItem.doClick());
        NameMappingDialog names = null;
        for (int i = 0; names == null && i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof NameMappingDialog)
                    names = (NameMappingDialog) w;
        }
        NameMappingDialog dialog = names;
        EventQueue.invokeAndWait(() -> dialog.propertyPanel.tree.setSelectionRow(row));
        return dialog;
    }

    static void rename(NameMappingDialog dialog, String comName) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            dialog.propertyPanel.mappingPanel.comNameField.setText(comName);
            dialog.propertyPanel.mappingPanel.comNameField.postActionEvent();
        });
    }

    static void press(NameMappingDialog dialog, String button) throws Exception
    {
        java.lang.reflect.Field f = NameMappingDialog.class.getDeclaredField(button);
        f.setAccessible(true);
        javax.swing.JButton b = (javax.swing.JButton) f.get(dialog);
        EventQueue.invokeAndWait(() -> b.doClick());
    }

    @Test
    void aClassRenamedInTheNamesEditorReachesTheIdl() throws Exception
    {
        clickClass("shapes.Circle");
        NameMappingDialog dialog = openNames(1);
        rename(dialog, "Disc");
        press(dialog, "okButton");

        generate();

        assertTrue(idl().contains("Disc"), idl());
    }

    @Test
    void aClassUnusedInTheNamesEditorIsLeftOutAndCancelDropsARename() throws Exception
    {
        clickClass("shapes");
        NameMappingDialog dialog = openNames(2);
        rename(dialog, "Box");
        press(dialog, "cancelButton");
        dialog = openNames(1);
        javax.swing.JCheckBox use = dialog.propertyPanel.mappingPanel.useCheckBox;
        EventQueue.invokeAndWait(() -> use.doClick());
        NameMappingDialog shown = dialog;
        EventQueue.invokeAndWait(() -> shown.propertyPanel.tree.setSelectionRow(0));
        assertTrue(dialog.propertyPanel.mappingPanel.mappingTable.isEnabled(), "the global names stay editable");
        press(dialog, "okButton");

        generate();

        String idl = idl();
        assertTrue(idl.contains("ISquare") && !idl.contains("Box") && !idl.contains("ICircle"), idl);
    }

    @Test
    void aClickOnAPackageTicksItsClassesAndGenerateNeedsAClassAndASpacelessName() throws Exception
    {
        generate();
        assertFalse(Files.exists(dir.resolve("Shapes")));

        clickClass("shapes");
        assertEquals("shapes.Circle,shapes.Square", window.classTreePanel.getSelectedClassesCommaSeparatedList());
        clickClass("shapes.Square");
        assertTrue(jarNode().isDirty() && !jarNode().isSelected());

        window.libraryNameField.setText("Sha pes");
        generate();
        assertFalse(Files.exists(dir.resolve("Sha pes")) || Files.exists(dir.resolve("Sha")));
        window.libraryNameField.setText("Shapes");
        generate();
        assertTrue(Files.exists(dir.resolve("Shapes")));
    }
}
