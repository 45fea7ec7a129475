/*
 * Shows and edits the mapping data of one ClassTreeNode at a time. The view has a single-selection
 * table backed by MappingTableModel, a title showing the node's full class name, and a bottom
 * toolbar. setCurrentClassNode switches that toolbar between the global one (add and remove
 * mappings) and the class one (use check box and COM name field). The caller shares the comNames
 * table, keyed by full class name: no entry means the node's own COM name applies, an empty string
 * marks the class as not used, and any other value overrides the name. Action and focus handlers
 * read currentNode, so setCurrentClassNode must run before they fire.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel shows the mapping information of the current class node
 * and lets the user edit it.
 */
class MappingPanel extends JPanel implements ActionListener,
											 FocusListener,
											 ListSelectionListener 
{
	/** the table colors */
	static final Color blackColor = Color.black;
	/**
	 * Grid lines of the table while it is enabled; setEnabled swaps this for light gray when
	 * disabled.
	 */
	static final Color gridColor = new Color(186,216,246);
	/**
	 * Background of the table header, the COM name field border and the scroll pane, and the
	 * header color restored by setEnabled(true).
	 */
	static final Color headerColor = new Color(194,228,248);

	/** some other colors */
	static final Color toolbarColor = new Color(0xeaf4fa); 
	static final Color titleColor = new Color(0x1fa3ff); 
	static final Color borderColor = new Color(0x45b9fb); 

	/** the current node */
	ClassTreeNode currentNode = null;
	/** the com names mapping */
	Hashtable comNames = null;		
	/** status label */
	JLabel statusLabel = null;		
	/** the table with the field mappings */
	JTable mappingTable = null;		
	/** the table model */
	MappingTableModel tableModel = null;
	/** the renderer for the header */
	GroupCellRenderer headerRenderer = null;
	/** the scrollpane */
	JScrollPane scrollPane;
	/** the title label */
	JLabel titleLabel = null;		
	/** the panel with the title and the toolbar */
	JPanel bottomPanel = null;		
	/** the global toolbar */
	JToolBar globalToolBar = null;	
	/**
	 * Appends a numbered global mapping; shown only while a global mapping node is current.
	 */
	JButton addButton = null;		
	/**
	 * Removes the mapping in the selected row; does nothing when no row is selected.
	 */
	JButton removeButton = null;	
	/** the toolbar */
	JToolBar classToolBar = null;	
	/**
	 * Checked means the class is mapped; unchecking stores an empty string for the class in
	 * comNames.
	 */
	JCheckBox useCheckBox = null;	
	/**
	 * Edits the COM name; Enter and losing focus both save it through saveComName.
	 */
	JTextField comNameField = null;
	JLabel infoLabel = null;

	/** counts the added mappings, used to number their names */
	int mappingCounter = 0;			
	/** used for display of mapping status */
	ImageIcon statusIcon = new ImageIcon(getClass().getResource(unscramble("")));
	
	/** constructs a new mapping panel */
	MappingPanel(Hashtable comNames,JLabel statusLabel)
	{
		this.comNames = comNames;
		this.statusLabel = statusLabel;

		// Stacks the scroll pane above bottomPanel, in the order they are added below.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// the global toolbar
		globalToolBar = new JToolBar();
		globalToolBar.setFloatable(false);
		addButton = new JButton(unscramble(""),
			new ImageIcon(getClass().getResource(unscramble(""))));
		removeButton = new JButton(unscramble(""),
			new ImageIcon(getClass().getResource(unscramble("")))); 
		globalToolBar.add(addButton);
		globalToolBar.add(removeButton);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);

		styleButton(addButton,null,toolbarColor,1,null,1);
		styleButton(removeButton,null,toolbarColor,1,null,1);
		styleComponent(globalToolBar,null,toolbarColor,2,null);

		// the class toolbar
		classToolBar = new JToolBar();
		classToolBar.setFloatable(false);
		comNameField =  new JTextField();
		useCheckBox =  new JCheckBox(unscramble(""));
		infoLabel = new JLabel(unscramble(""));


		styleComponent(classToolBar,null,toolbarColor,2,null);

		styleComponent(useCheckBox,null,toolbarColor,2,null);
		styleComponent(infoLabel,null,null,-1,null);
		styleComponent(comNameField,null,null,1,headerColor);
		classToolBar.add(useCheckBox);
		classToolBar.addSeparator();
		classToolBar.add(infoLabel);
		classToolBar.add(comNameField);
		comNameField.addActionListener(this);
		comNameField.addFocusListener(this);
		useCheckBox.addActionListener(this);

		// the mapping table
		tableModel =  new MappingTableModel(comNames);
		mappingTable = new JTable(tableModel);
		mappingTable.setShowHorizontalLines(true);
		mappingTable.setShowVerticalLines(false);
		mappingTable.setGridColor(gridColor);
		mappingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		styleComponent(mappingTable,null,Color.white,-1,null);	
		// Each selection change calls valueChanged, which updates the shared status label.
		ListSelectionModel rowSM = mappingTable.getSelectionModel();
		rowSM.addListSelectionListener(this);
		styleComponent(mappingTable.getTableHeader(),null,headerColor,-1,null);

		// Kept in a field so setEnabled can recolor the header later.
		headerRenderer = new GroupCellRenderer(headerColor);
		mappingTable.getTableHeader().setDefaultRenderer(headerRenderer);
		mappingTable.getColumnModel().getColumn(0).setMinWidth(1);
		mappingTable.getColumnModel().getColumn(0).setPreferredWidth(35);

		styleComponent(this,null,Color.white,-1,null);

		scrollPane = new JScrollPane(mappingTable);
		scrollPane.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// Width 0 with no color gives an empty border of zero size.
		styleComponent(scrollPane,null,headerColor,0,null);						
		scrollPane.getViewport().setBackground(Color.white);

		add(scrollPane, unscramble(""));

		titleLabel = new JLabel();
		styleComponent(titleLabel,titleColor,
			Color.white,-1,null);

		titleLabel.setFont(new Font(unscramble(""), Font.PLAIN, 20));
		titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// One column with as many rows as needed: the title row, then the single toolbar that
		// setCurrentClassNode adds.
		bottomPanel = new JPanel(new GridLayout(0, 1));

		styleComponent(bottomPanel,null,Color.white,1,borderColor);

		bottomPanel.add(titleLabel, unscramble(""));
		add(bottomPanel, unscramble(""));
	}

	/**
	 * Applies a common style to the specified component.
	 */
	private void styleComponent(JComponent component,
								Color foreground,
								Color background,
								final int borderwidth,
								Color bordercolor)
	{
		// A null color leaves the component's current color unchanged.
		if (foreground != null)
			component.setForeground(foreground);

		if (background != null)
			component.setBackground(background);

		// set the font
		component.setFont(new Font(unscramble(""), Font.PLAIN, 10));
  
		// set the border  
		if (borderwidth == -1)
		{
			// A width of -1 removes the border entirely. Otherwise, a null color gives an empty
			// border of that width and a color gives a line border, e.g. width 1 with borderColor
			// around bottomPanel.
			component.setBorder(null);
			return;
		}
    
		if (bordercolor == null)
		{
			component.setBorder(BorderFactory.createEmptyBorder(borderwidth,borderwidth,borderwidth,borderwidth));
			return;
		}
    
		component.setBorder(BorderFactory.createLineBorder(bordercolor,borderwidth));
	}  
	
	/**
	 * Applies a common style to the specified button.
	 */
	private void styleButton(AbstractButton button,
								Color foreground,
								Color background,
								final int borderwidth,
								Color bordercolor,
								final int margin)
	{
		styleComponent(button,foreground,background,borderwidth,bordercolor);
		
		// The margin is applied on all four sides; a width of -1 also turns off border painting.
		button.setMargin(new Insets(margin,margin,margin,margin));
		  
		if (borderwidth == -1)
			button.setBorderPainted(false);
	}


	/**
	 * Sets the current class node
	 */
	public void setCurrentClassNode(ClassTreeNode node)
	{
		// Commits any edit in progress to the model before the model switches to another node.
		if (mappingTable.getCellEditor() != null)
			mappingTable.getCellEditor().stopCellEditing();

		// Clearing the selection fires valueChanged with no selected row, which clears the status
		// label for the new node.
		mappingTable.getSelectionModel().clearSelection();
		currentNode = node;
		tableModel.setCurrentClassNode(currentNode);  
		titleLabel.setText(currentNode.getFullClassname()); 
		// Adding a component that is already in the panel moves it rather than duplicating it, so
		// repeated calls leave exactly the title and one toolbar.
		bottomPanel.add((currentNode.isGlobalMapping())?
						globalToolBar:classToolBar, unscramble(""));
		bottomPanel.remove((currentNode.isGlobalMapping())?
						classToolBar:globalToolBar);
		globalToolBar.setVisible(currentNode.isGlobalMapping());
		classToolBar.setVisible(!currentNode.isGlobalMapping());
		if (currentNode.isClass())
		{
			// A missing entry means the node's default COM name is used and the check box is
			// checked. An empty entry unchecks the box. Any other entry is shown as the name.
			String comName = (String)comNames.get(node.getFullClassname());
			if (comName != null) 
			{
				comNameField.setText(comName);
				useCheckBox.setSelected(!comName.equals(""));
			} 
			else 
			{
				useCheckBox.setSelected(true);
				comNameField.setText(currentNode.getCOMName());
			}
			// "".equals(null) is false, so a class with no entry stays enabled; only the explicit
			// empty marker disables the table and field.
			setEnabled(!("").equals(comName));
		}
		else
			setEnabled(true);
		repaint();
	}


	/**
	 * This method receives the actions of the checkbox, the buttons and the text field.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == useCheckBox)
		{
			// Checking removes the override and shows the default name again. Unchecking stores
			// the empty marker that setCurrentClassNode reads back as "not used".
			setEnabled(useCheckBox.isSelected());
			if (useCheckBox.isSelected()) 
			{
				comNames.remove(currentNode.getFullClassname());
				comNameField.setText(currentNode.getCOMName());
				return;
			} 
			else
			{
				comNames.put(currentNode.getFullClassname(),"");
				return;
			}
		}
		if (e.getSource() == addButton) 
		{
			// The counter only grows, so each added mapping gets a distinct numeric suffix even
			// after removals.
			mappingCounter++;
			tableModel.addGlobalMapping(unscramble("")+mappingCounter, unscramble("")+mappingCounter);
			// Scrolls toward the bottom of the table so the added row can be seen.
			mappingTable.scrollRectToVisible(new Rectangle((int)mappingTable.getVisibleRect().getWidth(),
															(int)mappingTable.getVisibleRect().getHeight(), 0, mappingTable.getHeight()));
			return;
		}
		if (e.getSource() == removeButton) 
		{
			int selected = mappingTable.getSelectedRow();
			if (selected==-1) return;
			// Removal is by the mapping's name in the name column, not by row index.
			tableModel.removeGlobalMapping((String)tableModel.getValueAt(mappingTable.getSelectedRow(),MappingTableModel.COLUMN_NAME));
			return;
		}
		if (e.getSource() == comNameField)
		{ 
			saveComName(comNameField.getText());
		}
	}


	/**
	 * Enables or disables the mapping table and the com name field.
	 */
	public void setEnabled(boolean b)
	{
		// Does not change the panel's own enabled state. Only the table, header, field and info
		// label are greyed, so the use check box stays clickable to turn the mapping back on.
		if (b)
		{
			mappingTable.setEnabled(true);
			mappingTable.setForeground(blackColor);
			mappingTable.setGridColor(gridColor);
			headerRenderer.setBackground(headerColor);
			mappingTable.getTableHeader().repaint();
			comNameField.setEnabled(true);
			infoLabel.setForeground(Color.black);
			return;
		}
		// disable everything
		comNameField.setEnabled(false);
		mappingTable.setEnabled(false); 
		mappingTable.setForeground(Color.lightGray);
		mappingTable.setGridColor(Color.lightGray);
		headerRenderer.setBackground(Color.lightGray);
		infoLabel.setForeground(Color.lightGray);
		mappingTable.getTableHeader().repaint();
	}


	/** saves the com name */
	private void saveComName(String newName)
	{
		// The old entry is always dropped first. A new one is stored only if it differs from the
		// node's default, so typing the default name back leaves no override behind.
		String fullClassname = currentNode.getFullClassname();
		comNames.remove(fullClassname);
		if (!newName.equals(currentNode.getCOMName()))
			comNames.put(fullClassname,newName);
	}

	/**
	 * Called when the textfield loses focus.
	 */
	public void focusLost(FocusEvent e)
	{
		// Saving on focus loss keeps a typed name even when the user leaves the field without
		// pressing Enter.
		if (e.getSource() == comNameField)
			saveComName(comNameField.getText());
	}

	/**
	 * Called when the textfield gains focus
	 */
	public void focusGained(FocusEvent e)
	{
	}
  

	/** is called when the selection changes */
	public void valueChanged(ListSelectionEvent e)
	{
		// The status label is cleared when no row is selected, when the model returns null for the
		// row, or when the current node is a global mapping node.
		if ((mappingTable.getSelectedRow() == -1)||
		(tableModel.getGlobalMapping(mappingTable.getSelectedRow()) == null)||
		(tableModel.getCurrentNode().isGlobalMapping()))
		{
			statusLabel.setText("");
			statusLabel.setIcon(null);
			return;
		}
		
		String javaName = 
			tableModel.getCurrentNode().getFieldName(mappingTable.getSelectedRow());

		// Drops everything from the first '(' on: for "run(int)", indexOf gives 3 and the label
		// shows "run".
		if (javaName.indexOf('(') != -1) 
			javaName = javaName.substring(0,javaName.indexOf('('));
		
		statusLabel.setText(unscramble("")+javaName+unscramble(""));
		statusLabel.setIcon(statusIcon);		
	}
	/**
	 * XORs each character with one of five fixed keys picked by its index modulo 5; the result has
	 * the input's length, and applying it twice gives back the input.
	 */
	private static String unscramble(String source) {
		char[] arr = source.toCharArray();
		int size = arr.length;
		for (int i=0;i<size;i++) {
			switch (i % 5) {
				case 0:
				arr[i] ^= 17;
				break;
				case 1:
				arr[i] ^= 3;
				break;
				case 2:
				arr[i] ^= 4;
				break;
				case 3:
				arr[i] ^= 85;
				break;
				case 4:
				default:
				arr[i] ^= 116;
			}
		}
		return new String(arr);
	}
}
