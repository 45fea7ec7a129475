package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The body of the names dialog: a tree of the global member names and the analysed classes, and the
 * MappingPanel of the node chosen in it. The panel edits a copy of the names; getNameMappings answers it.
 */
class ClassPropertyPanel extends JPanel
{
    private final Hashtable comNames;
    private final ClassTreeNode root = new ClassTreeNode(ClassTreeNode.KIND_NONE, "", null);
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    final JTree tree = new JTree(model);
    final MappingPanel mappingPanel;

    ClassPropertyPanel(Hashtable nameMappings, JLabel messageLabel)
    {
        super(new BorderLayout());
        // The copy lets the dialog's edits stay apart from the caller's table until
        // getNameMappings is read.
        comNames = new Hashtable(nameMappings);
        mappingPanel = new MappingPanel(comNames, messageLabel);

        // Global member names are the keys without a space; class and member keys hold one.
        Vector globalNames = new Vector();
        // Keys of classes and members hold a space, for example "class a.B" or "public void
        // a.B.c()".
        for (Enumeration e = comNames.keys(); e.hasMoreElements(); ) {
            String name = e.nextElement() + "";
            if (name.indexOf(' ') == -1)
                globalNames.addElement(name);
        }
        ClassTreeNode globalNode = new ClassTreeNode(ClassTreeNode.KIND_GLOBAL_MAPPING, Messages.MEMBER, globalNames);
        root.add(globalNode);

        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Added before the first selection, so the panel shows the global names from the start.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = e.getNewLeadSelectionPath();
                if (path != null)
                    mappingPanel.setCurrentClassNode((ClassTreeNode) path.getLastPathComponent());
            }
        });
        model.reload();
        // The root is hidden, so row 0 is the global names node.
        tree.setSelectionRow(0);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), mappingPanel);
        split.setDividerLocation(180);
        add(split, BorderLayout.CENTER);
    }

    void addClass(ClassInfo classInfo)
    {
        // Classes are appended after the global node; insertNodeInto updates the visible tree.
        model.insertNodeInto(new ClassTreeNode(classInfo), root, root.getChildCount());
    }

    Map getNameMappings()
    {
        return comNames;
    }
}
