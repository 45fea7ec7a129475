/*
 * Draws tree rows. A TreeItem whose checkable flag is set is shown as this panel: a DirtyCheckBox
 * with the item's selected and dirty state beside a label with its text and an icon. Any other
 * value is drawn by a DefaultTreeCellRenderer. The same panel instance is refilled and returned
 * for every checkable row, and it lays out its two children itself.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * This class is responsible for rendering one node in the tree
 */
class TreeNodeRenderer extends JPanel implements TreeCellRenderer 
{
	protected DirtyCheckBox check;
	protected JLabel label;
	protected ImageIcon classIcon = null;
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
	
	/** constructs a new renderer */
	public TreeNodeRenderer() 
	{
		// With no layout manager, doLayout places the children itself.
		setLayout(null);
		check = new DirtyCheckBox();
		label = new JLabel();
		add(check);
		add(label);
		check.setBackground(UIManager.getColor(unscramble("")));
		classIcon = new ImageIcon(getClass().getResource(unscramble("")));
	}

	/** Returns the component that renders the specified value object */
	public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean selected,
				boolean expanded,
				boolean leaf, 
				int row,
				boolean hasFocus) 
	{
		// Only checkable TreeItems use this panel; everything else, including non-checkable items,
		// goes to the default renderer.
		if ((value instanceof TreeItem) && ((TreeItem)value).checkable)
		{
			TreeItem treeItem = (TreeItem)value;
			setEnabled(tree.isEnabled());
			check.setSelected(treeItem.isSelected());
			check.setDirty(treeItem.isDirty());
			String stringValue = tree.convertValueToText(treeItem, selected, expanded, leaf, row, hasFocus);
			label.setFont(tree.getFont());
			label.setText(stringValue);
			// Leaves get the class icon, and folders get one of two UIManager icons depending on
			// whether they are expanded.
			if (leaf)
				{label.setIcon(classIcon); return this;}
			if (expanded)
				{label.setIcon(UIManager.getIcon(unscramble(""))); return this;}
			label.setIcon(UIManager.getIcon(unscramble("")));
			return this; 
		}

		return defaultRenderer.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
	}

	/**
	 * Gets the size of the panel
	 */
	public Dimension getPreferredSize() 
	{
		// The width is the sum of both children; the height is the taller of the two.
		Dimension dCheck = check.getPreferredSize();
		Dimension dLabel = label.getPreferredSize();
		return new Dimension(dCheck.width + dLabel.width,
				   (dCheck.height < dLabel.height ?
					dLabel.height : dCheck.height)); 
	}
	
	
	/** Performs a layout of the panel */
	public void doLayout()
	{
		Dimension dCheck = check.getPreferredSize();
		Dimension dLabel = label.getPreferredSize();
		int yCheck = 0;
		int yLabel = 0;
		// The shorter child is centered vertically, e.g. a 20-pixel check box beside a 16-pixel
		// label puts the label at y = 2.
		if (dCheck.height < dLabel.height)
			yCheck = (dLabel.height - dCheck.height)/2;
		else
			yLabel = (dCheck.height - dLabel.height)/2;
		check.setLocation(0,yCheck);
		check.setBounds(0,yCheck,dCheck.width,dCheck.height);
		label.setLocation(dCheck.width,yLabel);
		label.setBounds(dCheck.width,yLabel,dLabel.width,dLabel.height);
	}

	/**
	 * Sets the background color; colors from the UI defaults are replaced by null.
	 */ 
	public void setBackground(Color color) 
	{
		// Look-and-feel colors are dropped so the panel takes its background from its parent
		// instead; explicitly chosen colors are kept.
		if (color instanceof ColorUIResource)
			color = null;
		super.setBackground(color);
	}

	private static String unscramble(String source) {
			char[] arr = source.toCharArray();
			int size = arr.length;

			for (int i=0;i<size;i++) {
				switch (i % 5) {
					case 0:
					arr[i] ^= 95;
					break;
					case 1:
					arr[i] ^= 30;
					break;
					case 2:
					arr[i] ^= 22;
					break;
					case 3:
					arr[i] ^= 21;
					break;
					case 4:
					default:
					arr[i] ^= 5;
				}
			}
			return new String(arr);
		}
}
