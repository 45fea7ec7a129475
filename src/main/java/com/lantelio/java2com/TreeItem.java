package com.lantelio.java2com;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the class tree: a jar or folder of the class path, a package, or a class. A checkable node
 * can be ticked; ticking a jar, folder or package ticks every class below it.
 */
class TreeItem extends DefaultMutableTreeNode
{
    boolean checkable;
    /** The class name of a class node, the path of a jar or folder node. */
    String name;
    private boolean selected;

    TreeItem(String label, String name, boolean checkable)
    {
        super(label);
        this.name = name;
        this.checkable = checkable;
    }

    boolean isSelected()
    {
        // A class node keeps its own tick; any other node counts as ticked when all its children
        // are.
        if (isLeaf())
            return selected;
        for (int i = 0; i < getChildCount(); i++)
            if (!((TreeItem) getChildAt(i)).isSelected())
                return false;
        return true;
    }

    /** Tells whether some, but not all, of the classes below this node are ticked. */
    boolean isDirty()
    {
        // A class node is never dirty, nor is a node whose classes are all ticked.
        if (isLeaf() || isSelected())
            return false;
        for (int i = 0; i < getChildCount(); i++) {
            TreeItem child = (TreeItem) getChildAt(i);
            if (child.isSelected() || child.isDirty())
                return true;
        }
        return false;
    }

    void setSelected(boolean selected)
    {
        // Sets the whole subtree, so ticking a package reaches every class below it.
        this.selected = selected;
        for (int i = 0; i < getChildCount(); i++)
            ((TreeItem) getChildAt(i)).setSelected(selected);
    }
}
