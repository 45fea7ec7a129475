/*
 * Lets the user edit a set of class names held in a caller's StringBuffer. The constructor splits
 * the buffer into tokens and puts them into a list that is kept sorted and free of duplicates. The
 * Add button is enabled only when the typed name loads as a class. Clicking OK rewrites the shared
 * buffer with each list entry followed by a space, which is how the caller gets the result. Cancel
 * leaves the buffer as it was.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
A <code>ClassListDialog</code> allows the user to enter or edit a list of class names.
*/
class ClassListDialog extends Dialog implements ItemListener, ActionListener,
                                                TextListener
{
   private Button addButton;   
   private Button cancelButton; 
   /**
    * Holds the tokens parsed from the input buffer only while the dialog is being built; the
    * result is read from the list component, not from this vector.
    */
   private Vector items = new Vector();
   private TextField nameField;
   private List classList;   
   private Button removeButton;
   private Button okButton;
   /**
    * Shared with the caller and written only when OK is clicked.
    */
   StringBuffer output;
/**
Creates a new <code>ClassListDialog</code> dialog.
@param owner The frame used to position this dialog.
@param sb A buffer holding a list of names delimited by space characters.
*/
   ClassListDialog(Frame owner, StringBuffer sb)
   {
      // The dialog is modal, so the caller can read output right after the dialog has been shown
      // and closed.
      super(owner, true);

		addButton = new Button(Messages.ADD);      
		cancelButton = new Button(Messages.CANCEL);
		nameField = new TextField();
		classList = new List(15);
		removeButton = new Button(Messages.REMOVE);
		okButton = new Button(Messages.OK);
		output = sb;
      setTitle(Messages.CLASS_DIALOG_TITLE);
      // Splits on each character of the delimiter string built here, which includes a space; runs
      // of delimiters produce no empty tokens.
      StringTokenizer st = new StringTokenizer(sb.toString() + "", unscramble("") + " ");
      while (st.hasMoreTokens())
      {
         items.addElement(st.nextToken());
      }

      // Every component gets these same constraints, so each one fills a full-width row of its own
      // and stretches horizontally.
      GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
      c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		GridBagLayout gridbag = new GridBagLayout();
      setLayout(gridbag);

      Label newNameLabel = new Label(Messages.NEW_NAME);
      gridbag.setConstraints(newNameLabel, c);
      add(newNameLabel);

      gridbag.setConstraints(nameField, c);
      add(nameField);
               
      Label classesLabel = new Label(Messages.EXISTING_CLASSES_INTERFACES);
      gridbag.setConstraints(classesLabel, c);
      add(classesLabel);

      gridbag.setConstraints(classList, c);
      add(classList);

      Panel buttonsPanel = new Panel(new FlowLayout());
      buttonsPanel.add(addButton);
      buttonsPanel.add(removeButton);
      buttonsPanel.add(okButton);
      buttonsPanel.add(cancelButton);
      gridbag.setConstraints(buttonsPanel, c);
      add(buttonsPanel);

      // Going through addSortedItem sorts the starting names and drops duplicates; for example,
      // input "b a b" shows a and then b.
      for (Enumeration e = items.elements(); e.hasMoreElements(); )
      {
         addSortedItem(e.nextElement() + "");
      }
     
      classList.addItemListener(this);
      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      nameField.addTextListener(this);

      // Both buttons start disabled because nothing has been typed yet and no entry is selected.
      addButton.setEnabled(false);
      removeButton.setEnabled(false);

      pack();
   }
   
   /**
    * Enables Add only if the trimmed text names a class that Class.forName can load. Blank text or
    * any exception leaves it disabled; for example, "java.lang.String" enables it.
    */
   public void textValueChanged(TextEvent e)
   {
      boolean enabled = false;
      String className = nameField.getText().trim();
      if (className.length() > 0)
      {
	      try
	      {
	         Class.forName(className);
	         enabled = true;
	      }
	      catch (Exception ex)
	      {
	      }
      }
      
      addButton.setEnabled(enabled);
   }

   /**
    * Walks the list in String.compareTo order and inserts the name before the first larger entry.
    * If the name is already present it returns that entry's index and adds nothing. Example: with
    * [a, c], inserting b returns 1, inserting c returns 1 with no change, and inserting d appends
    * it and returns 2.
    */
   int addSortedItem(String className)
   {
      int sz = classList.getItemCount();
      for (int i = 0; i < sz; i++)
      {
         String currentClassName = classList.getItem(i);
         if (className.equals(currentClassName))
            return i;
         if (className.compareTo(currentClassName) < 0)
         {
            classList.addItem(className, i);
            return i;
         }
      }
   
      classList.add(className);

      return classList.getItemCount() - 1;   
   }

   public void itemStateChanged(ItemEvent e)
   {
      if (e.getSource() == classList)
      {
         // Any item event from the list enables Remove.
         removeButton.setEnabled(true);
      }
   }

/**
<code>ActionListener</code> method implementation
@param e The Java AWT event generated when the user clicks on a button.
*/
   public void actionPerformed(ActionEvent e)
   {
      int sz;

      if (e.getSource() == okButton)
      {
         (output).setLength(0);   // clear the existing class names
         sz = classList.getItemCount();
         for (int i = 0; i < sz; i++)
         {
            output.append(classList.getItem(i) + " "); // add the new class names
         }
         dispose();
      }
      else if (e.getSource() == cancelButton)
      {
         dispose();
      }
      else if (e.getSource() == addButton)
      {
         // Adds the trimmed text, which is the same text textValueChanged checked.
         addSortedItem(nameField.getText().trim());
      }
      else if (e.getSource() == removeButton)
      {
         // After a removal, the item that moved into the gap is selected, or the new last item if
         // the last one was removed; for example, removing index 2 of 3 selects index 1. Remove is
         // disabled once the list is empty.
         int i = classList.getSelectedIndex();
   
         classList.remove(i);
         sz = classList.getItemCount();
         if (i >= sz)
            i = sz - 1;
         if (i >= 0)
         {
            classList.select(i);
         }
         else
         {
            removeButton.setEnabled(false);
         }
      }
   }
    /**
     * Returns a string of the same length with each character XORed with a key chosen by its
     * position modulo 5, so the five keys repeat; applying it twice gives back the input.
     */
    private static String unscramble(String in)
    {
        char[] ch = in.toCharArray();
        int sz = ch.length;
        char key;
        for (int i=0; i < sz; i++)
        {
            switch (i % 5)
            {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 89;
            }
            ch[i] ^= key;
        }

        return new String(ch);
    }

}
