package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The class tree of the main window: each jar and folder of the class path, its packages and classes.
 * A click on a node ticks or unticks it (ClassTreeClickListener); the ticked classes are the ones to
 * analyse.
 */
class ClassTreeViewPanel extends JPanel
{
    /**
     * The hidden root; each child is a jar or folder node whose name is its class path entry, so
     * findEntry and getSaneClasspath read the paths from here.
     */
    private final TreeItem root = new TreeItem("", "", false);
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    private final JTree tree = new JTree(model);

    ClassTreeViewPanel()
    {
        super(new BorderLayout());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new TreeNodeRenderer());
        tree.addMouseListener(new ClassTreeClickListener(this));
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    static JTree getTree(ClassTreeViewPanel panel)
    {
        return panel.tree;
    }

    /** Adds a jar of the class path with the classes it holds; a file that is no archive adds nothing. */
    void addJar(String path, String label)
    {
        Vector classNames = new Vector();
        try (ZipFile zip = new ZipFile(path)) {
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                String entry = ((ZipEntry) e.nextElement()).getName();
                // Drops ".class" (6 characters) and turns entry separators into dots:
                // "a/b/C.class" becomes "a.b.C".
                if (entry.endsWith(".class"))
                    classNames.addElement(entry.substring(0, entry.length() - 6).replace('/', '.'));
            }
        } catch (IOException e) {
            // A file that cannot be opened as a zip adds no node, not even an empty one.
            return;
        }
        addEntry(path, label, classNames);
    }

    /** Adds a folder of the class path with the classes below it; a file is read as a jar. */
    void addPath(String path, String label)
    {
        if (new File(path).isFile()) {
            addJar(path, label);
            return;
        }
        Vector classNames = new Vector();
        collectClasses(new File(path), "", classNames);
        addEntry(path, label, classNames);
    }

    private void collectClasses(File dir, String packagePrefix, Vector classNames)
    {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read; that branch then adds nothing.
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory())
                collectClasses(files[i], packagePrefix + name + ".", classNames);
            else if (name.endsWith(".class"))
                classNames.addElement(packagePrefix + name.substring(0, name.length() - 6));
        }
    }

    private void addEntry(String path, String label, Vector classNames)
    {
        // A path already in the tree is not added twice. The match is on the path, not the label.
        if (findEntry(path) != null)
            return;
        TreeItem entry = new TreeItem(label, path, true);
        Hashtable packages = new Hashtable();
        // Sorting the full names puts the packages, and the classes within each, in name order.
        Collections.sort(classNames);
        for (int i = 0; i < classNames.size(); i++) {
            String className = (String) classNames.elementAt(i);
            // Inner classes ($) and names with a dash, such as package-info, get no node.
            if (className.indexOf('$') != -1 || className.indexOf('-') != -1)
                continue;
            int dot = className.lastIndexOf('.');
            // Classes of the default package go under a package node named "".
            String packageName = dot == -1 ? "" : className.substring(0, dot);
            TreeItem packageNode = (TreeItem) packages.get(packageName);
            if (packageNode == null) {
                packageNode = new TreeItem(packageName, packageName, true);
                packages.put(packageName, packageNode);
                entry.add(packageNode);
            }
            packageNode.add(new TreeItem(className.substring(dot + 1), className, true));
        }
        // Inserting through the model tells the tree of the new node; the root is then expanded so
        // the entry shows.
        model.insertNodeInto(entry, root, root.getChildCount());
        tree.expandPath(new TreePath(root));
    }

    private TreeItem findEntry(String path)
    {
        for (int i = 0; i < root.getChildCount(); i++)
            if (((TreeItem) root.getChildAt(i)).name.equals(path))
                return (TreeItem) root.getChildAt(i);
        return null;
    }

    /** The jars and folders of the tree that exist. */
    String[] getSaneClasspath()
    {
        Vector paths = new Vector();
        for (int i = 0; i < root.getChildCount(); i++) {
            String path = ((TreeItem) root.getChildAt(i)).name;
            // Entries whose file or folder no longer exists are left out.
            if (new File(path).exists())
                paths.addElement(path);
        }
        return (String[]) paths.toArray(new String[0]);
    }

    String getSaneClasspathString()
    {
        return String.join(File.pathSeparator, getSaneClasspath());
    }

    /** Adds each jar and folder of a class path string that the tree does not show yet. */
    void setClasspath(String classpath)
    {
        // StringTokenizer skips empty tokens, so "a;;b" (with ';' as separator) adds two paths.
        StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
        while (st.hasMoreTokens()) {
            String path = st.nextToken();
            addPath(path, path);
        }
    }

    /** The names of the ticked classes, separated by commas. */
    String getSelectedClassesCommaSeparatedList()
    {
        Vector names = new Vector();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            TreeItem node = (TreeItem) e.nextElement();
            // The root is a leaf while the tree is empty, hence its test. A class found in two
            // entries is listed once.
            if (node.isLeaf() && node != root && node.isSelected() && !names.contains(node.name))
                names.addElement(node.name);
        }
        return String.join(",", names);
    }

    /** Ticks the classes of a list of names, separated by commas or spaces, and unticks all others. */
    void setClassesSelected(String classes)
    {
        Vector names = new Vector();
        // A null list unticks every class.
        StringTokenizer st = new StringTokenizer(classes == null ? "" : classes, ", ");
        while (st.hasMoreTokens())
            names.addElement(st.nextToken());
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            TreeItem node = (TreeItem) e.nextElement();
            // Only leaves are set: the tick of a package or jar node follows from its classes.
            if (node.isLeaf() && node != root)
                node.setSelected(names.contains(node.name));
        }
        // Ticks change nodes without model events, so the tree must be repainted.
        tree.repaint();
    }
}
