/*
 * Edits a table of mappings from Java names to COM names. The constructor fills a class choice
 * from the class map's keys, with a blank entry first. It also builds a sorted list with one
 * formatted string per member map entry, joining the Java key and the COM name with fixed
 * separators. Picking a class switches the member card from a free-text field to a choice of that
 * class's methods and fields, and memberInfos holds the matching reflection objects in the same
 * order. The Add buttons replace any row with the same key. Close parses every row back apart and
 * refills the shared member map, while Cancel leaves it unchanged.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
A <code>NameMappingDialog</code> allows the user to add or change a map from Java names to Microsoft COM names.
*/
class NameMappingDialog extends Dialog implements ItemListener, ActionListener, TextListener
{
   private Choice classChoice = new Choice();   
   private Choice memberChoice = new Choice();
   /**
    * Runs in parallel with memberChoice: element i is the Method or Field shown at index i. It is
    * null while no class is chosen.
    */
   private Vector memberInfos;   
   private TextField memberField = new TextField();
   /**
    * Uses a CardLayout holding memberField and memberChoice, so only one of them is visible at a
    * time.
    */
   Panel memberPanel = new Panel();
   private TextField comNameField = new TextField();
   private List mappingList = new List(15);   

   private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);   
   private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
   private Button removeButton = new Button(Messages.REMOVE_SELECTED);
   private Button closeButton = new Button(Messages.CLOSE);
   private Button cancelButton = new Button(Messages.CANCEL);

   /**
    * Keys are Class objects and values are ClassInfo objects, which are read when a class is
    * picked; the dialog never changes this map.
    */
   private Hashtable classMap; 
   /**
    * Shared with the caller, and cleared and refilled only when Close is clicked.
    */
   private Hashtable memberMap;

/**
Creates a new <code>NameMappingDialog</code> dialog.
@param classes A mapping from classes to ClassInfo objects.
@param members A mapping from Java names to Microsoft COM names.
*/
   NameMappingDialog(Frame fileBox, Hashtable classes, Hashtable members)
   {
      // The dialog is modal, so the caller can read the updated member map as soon as it returns.
      super(fileBox, true);
      setTitle(Messages.NAMES_DIALOG_TITLE);

      classMap = classes;
      memberMap = members;

      GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
      c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);

      Panel classPanel = new Panel(new BorderLayout());
      // The string constraint picks the BorderLayout region for each child; the two panels below
      // follow the same pattern.
      classPanel.add(new Label(Messages.JAVA_CLASS_INTERFACE), unscramble(""));
      classPanel.add(classChoice, unscramble(""));
      gridbag.setConstraints(classPanel, c);
      add(classPanel);

      Panel memberP = new Panel(new BorderLayout());
      memberP.add(new Label(Messages.MEMBER), unscramble(""));
      memberPanel.setLayout(new CardLayout());
      // The names given here are the card keys that itemStateChanged later passes to
      // CardLayout.show.
      memberPanel.add(unscramble(""), memberField);
      memberPanel.add(unscramble(""), memberChoice);
      memberP.add(memberPanel, unscramble(""));
      gridbag.setConstraints(memberP, c);
      add(memberP);

      Panel comNamePanel = new Panel(new BorderLayout());
      comNamePanel.add(new Label(Messages.COM_NAME), unscramble(""));
      comNamePanel.add(comNameField, unscramble(""));
      gridbag.setConstraints(comNamePanel, c);
      add(comNamePanel);

      Panel addButtonPanel = new Panel();
      addButtonPanel.setLayout(new FlowLayout());
      addButtonPanel.add(addClassButton);
      addButtonPanel.add(addMemberButton);
      gridbag.setConstraints(addButtonPanel, c);
      add(addButtonPanel);
                  
      Label mappingsLabel = new Label(Messages.EXISTING_NAME_CHANGES);
      gridbag.setConstraints(mappingsLabel, c);
      add(mappingsLabel);

      gridbag.setConstraints(mappingList, c);
      add(mappingList);

      Panel buttonsPanel = new Panel(new FlowLayout());
      buttonsPanel.add(removeButton);
      buttonsPanel.add(closeButton);
      buttonsPanel.add(cancelButton);
      gridbag.setConstraints(buttonsPanel, c);
      add(buttonsPanel);

      // The blank first entry stands for no class, which puts the member panel in free-text mode.
      classChoice.add("");
      
      for (Enumeration e = classMap.keys(); e.hasMoreElements(); )
      {
         Class theClass = (Class)(e.nextElement());
         addSortedClass(theClass.getName());
      }

      // A key with no space gets the same prefix that the addMember branch puts before hand-typed
      // member names; Close strips that two-character prefix again.
      for (Enumeration e = memberMap.keys(); e.hasMoreElements(); )
      {
         String javaName = e.nextElement() + "";
         String className = javaName;
         if (javaName.indexOf(" ") == -1)
            className = unscramble("") + javaName;
         Object comName = memberMap.get(javaName);
         // Each row is the Java key, a separator, the COM name and a trailing string joined
         // together. The Close branch of actionPerformed depends on this exact shape to split the
         // row back apart.
         addMapping(className + unscramble("") + comName + "");
      }
      
      classChoice.addItemListener(this);
      memberChoice.addItemListener(this);
      mappingList.addItemListener(this);
      addClassButton.addActionListener(this);
      addMemberButton.addActionListener(this);
      removeButton.addActionListener(this);
      closeButton.addActionListener(this);
      cancelButton.addActionListener(this);
      comNameField.addTextListener(this);
      memberField.addTextListener(this);       

      addClassButton.setEnabled(false);
      addMemberButton.setEnabled(false);
      removeButton.setEnabled(false);

      pack();
   }

   /**
    * Recomputes both Add buttons after any edit to the COM name or the member text. With no class
    * chosen, only a member mapping is possible, and it also needs a valid member name. With a
    * class chosen, both buttons follow the COM name check alone.
    */
   public void textValueChanged(TextEvent e)
   {
      boolean nameOK = isComNameValid();
      String className = classChoice.getSelectedItem();
      if (className.equals(""))
      {
         addClassButton.setEnabled(false);
         addMemberButton.setEnabled(isMemberNameValid() && nameOK);
      }
      else
      {      
         addClassButton.setEnabled(nameOK);
         addMemberButton.setEnabled(nameOK);
      }
   }

   /**
    * True only for non-empty trimmed text in which every character may appear in a Java
    * identifier; for example, "get_x1" passes, while "a b" and blank text fail.
    */
   private boolean isMemberNameValid()
   {
      char[] ch = memberField.getText().trim().toCharArray();
      boolean valid = ch.length != 0;
      for (int i = 0; i < ch.length && valid; i++)
      {
         valid &= Character.isJavaIdentifierPart(ch[i]);
      }   
   
      return valid;
   }

   /**
    * Unlike isMemberNameValid, empty text counts as valid, because valid starts out true and the
    * loop never runs.
    */
   private boolean isComNameValid()
   {
      char[] ch = comNameField.getText().trim().toCharArray();
      boolean valid = true;
      for (int i = 0; i < ch.length && valid; i++)
      {
         valid &= Character.isJavaIdentifierPart(ch[i]);
      }   
   
      return valid;
   }

   /**
    * Inserts the name before the first item that compares greater, which keeps the choice in
    * compareTo order.
    */
   void addSortedClass(String className)
   {
      int sz = classChoice.getItemCount();
      for (int i = 0; i < sz; i++)
      {
         String currentClassName = classChoice.getItem(i);
         if (className.compareTo(currentClassName) < 0)
         {
            classChoice.insert(className, i);
            return;
         }
      }
   
      classChoice.add(className);
   }

   /**
    * Uses the same sorted insertion as addSortedClass and returns the position so the caller can
    * select the new row. For example, with rows starting "a" and "c", a row starting "b" goes to
    * index 1.
    */
   int addMapping(String mapping)
   {
      int sz = mappingList.getItemCount();
      for (int i = 0; i < sz; i++)
      {
         String currentMapping = mappingList.getItem(i);
         if (mapping.compareTo(currentMapping) < 0)
         {
            mappingList.addItem(mapping, i);
            return i;
         }
      }
   
      mappingList.add(mapping);

      return mappingList.getItemCount() - 1;
   }

/**
<code>ActionListener</code> method implementation
@param e The Java AWT event generated when the user clicks on a button.
*/
   public void actionPerformed(ActionEvent e)
   {
      int sz; 

      // Close rebuilds the whole member map from the list rows, so a row removed from the list
      // also drops its key.
      if (e.getSource() == closeButton)
      {
         memberMap.clear();
         String[] items = mappingList.getItems();
         for (int i = 0; i < items.length; i++)
         {
            // The Java key is the text before the first occurrence of the separator.
            String javaName = items[i].substring(0, items[i].indexOf(unscramble("")));
            // drop the two-character prefix
            if (javaName.startsWith(unscramble("")))
            {
               javaName = javaName.substring(2);
            }
            // The COM name starts three characters past the separator's position and loses its
            // last character, which undoes the row format built elsewhere in this class. Any
            // change to that format needs a matching change here.
            String comName = items[i].substring(items[i].indexOf(unscramble(""))+3);
            comName = comName.substring(0, comName.length()-1);
            memberMap.put(javaName, comName);
         }
         dispose();
      }
      else if (e.getSource() == cancelButton)
      {
         dispose();
      }
      else if (e.getSource() == addClassButton)
      {
         String className = classChoice.getSelectedItem();
         try
         {
            // Reloads the chosen class through GenNetClassLoader and uses its string form as the
            // key. If loading fails, the catch below adds nothing.
            Class theClass = GenNetClassLoader.getClassForName(className);
            String classKey = theClass + "";

            String[] items = mappingList.getItems();
            // Drops the first existing row for this class before adding the new one, so this
            // branch leaves one row per class key.
            for (int i = 0; i < items.length; i++)
            {
               if (items[i].startsWith(classKey + unscramble("")))
               {
                  mappingList.remove(i);
                  break;
               }
            }
            
            int index = addMapping(classKey + unscramble("") + 
                                   comNameField.getText().trim() + "");
            mappingList.select(index);
            removeButton.setEnabled(true);
         }
         catch (ClassNotFoundException ex)
         {
         }
      }
      else if (e.getSource() == addMemberButton)
      {
         String javaMemberKey;
         String className = classChoice.getSelectedItem();
            // With no class chosen, the key is the prefix plus the typed member text. Otherwise it
            // is the string form of the Method or Field at the chosen index in memberInfos.
            if (className.equals(""))
            {
               javaMemberKey = unscramble("") + memberField.getText();
            }
            else
            {
               javaMemberKey = memberInfos.elementAt(memberChoice.getSelectedIndex()) + "";
            }
            
			// Appending the separator here means the prefix search and the new row use the same
			// key-plus-separator form.
			javaMemberKey += unscramble("");
         String[] items = mappingList.getItems();
         for (int i = 0; i < items.length; i++)
         {
            if (items[i].startsWith(javaMemberKey))
            {
               mappingList.remove(i);
               break;
            }
         }
         int index = addMapping(javaMemberKey + "" + comNameField.getText().trim() + "");
         mappingList.select(index);
         removeButton.setEnabled(true);
      }
      else if (e.getSource() == removeButton)
      {
         // Uses the same selection rule as in ClassListDialog: the row that moves into the gap is
         // selected, or the new last row, and Remove is disabled once the list is empty.
         int i = mappingList.getSelectedIndex();
   
         mappingList.remove(i);
         sz = mappingList.getItemCount();
         if (i >= sz)
            i = sz - 1;
         if (i >= 0)
         {
            mappingList.select(i);
         }
         else
         {
            removeButton.setEnabled(false);
         }
      }
   }

   public void itemStateChanged(ItemEvent e)
   {
      // Changing the class clears the COM name and rebuilds memberChoice together with
      // memberInfos, so the two stay index-aligned.
      if (e.getSource() == classChoice)
      {
         comNameField.setText("");
         memberChoice.removeAll();
         memberInfos = null;
         String className = classChoice.getSelectedItem();
         // For the blank class, the free-text card is shown and class mapping stays disabled.
         if (className.equals(""))
         {
            CardLayout layout = (CardLayout)(memberPanel.getLayout());
            layout.show(memberPanel, unscramble(""));
            addClassButton.setEnabled(false);
            return;
         }
         addClassButton.setEnabled(true);
            
         CardLayout layout = (CardLayout)(memberPanel.getLayout());
         layout.show(memberPanel, unscramble(""));
         // Methods are added before fields, in the same order in memberChoice and memberInfos.
         try
         {
            Class theClass = GenNetClassLoader.getClassForName(className);
            ClassInfo info = (ClassInfo)classMap.get(theClass);
            Vector methods = info.getMethods();
            memberInfos = new Vector();
            for (Enumeration e2 = methods.elements(); e2.hasMoreElements(); )
            {
               Method method = (Method)e2.nextElement();
               // Each shown entry is the method name followed by a substring of the Method's
               // toString form, cut by the two indexOf calls.
               String methodSig = method + "";
               methodSig = methodSig.substring(methodSig.indexOf(""));
               methodSig = methodSig.substring(0, methodSig.indexOf("")+1);
               memberChoice.add(method.getName() + methodSig);
               memberInfos.addElement(method);
            }
            Vector fields = info.getFields();
            Enumeration e2 = fields.elements();
            while (e2.hasMoreElements())
            {
               Field field = (Field)e2.nextElement();
               memberChoice.add(field.getName());
               memberInfos.addElement(field);
            }
         }
         catch (ClassNotFoundException ex)
         {
         }
         
         addClassButton.setEnabled(true);
      }
      else if (e.getSource() == memberChoice)
      {
         // Choosing another member clears the COM name, so a name typed for the old member is not
         // carried over.
         comNameField.setText("");
      }
      else if (e.getSource() == mappingList)
      {
         // Any item event from the mapping list enables Remove.
         removeButton.setEnabled(true);
      }
   }
    /**
     * Uses the same position-modulo-5 XOR scheme as ClassListDialog, with five different key
     * values.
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
                    key = 47;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 79;
            }
            ch[i] ^= key;
        }

        return new String(ch);
    }

}
