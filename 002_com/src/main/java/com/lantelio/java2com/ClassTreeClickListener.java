/*
 * Toggles a checkable tree node when it is clicked and tells the tree model the node changed, so
 * the tree redraws it.
 */
package com.lantelio.java2com;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class ClassTreeClickListener
    extends MouseAdapter
{
    private final ClassTreeViewPanel treePanel;

    ClassTreeClickListener(ClassTreeViewPanel treePanel)
    {
	this.treePanel = treePanel;
    }

    /** Invoked when the mouse has been clicked on a component. */
    public void mouseClicked(MouseEvent e)
    {
	// Off any row getRowForLocation gives -1, and getPathForRow(-1) yields null, so such clicks
	// are ignored.
	int row = ClassTreeViewPanel.getTree(treePanel).getRowForLocation(e.getX(), e.getY());
	TreePath treepath = ClassTreeViewPanel.getTree(treePanel).getPathForRow(row);
	if (treepath != null) {
	    TreeItem node = (TreeItem)treepath.getLastPathComponent();
	    if (node.checkable) {
		node.setSelected(!node.isSelected());
		((DefaultTreeModel)ClassTreeViewPanel.getTree(treePanel).getModel()).nodeChanged(node);
	    }
	    // A click on row 0 also revalidates and repaints the whole tree, whether or not that node
	    // is checkable.
	    if (row == 0) {
		ClassTreeViewPanel.getTree(treePanel).revalidate();
		ClassTreeViewPanel.getTree(treePanel).repaint();
	    }
	}
    }
}
