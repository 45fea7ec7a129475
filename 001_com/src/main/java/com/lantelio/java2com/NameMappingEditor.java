/*
 * Provides a modal AWT editor for Java-to-COM name mappings, built from a table of ClassInfo
 * objects keyed by Class and from the caller's mapping table. The user picks a class or the blank
 * entry, names a member through a card that shows either a free text field (no class) or a choice
 * of the class's methods and fields, and types a COM name. The add buttons store each mapping
 * twice: as a sorted display row in changesList and as a Java/COM name pair in the changes table
 * keyed by that row's text. Close rebuilds the caller's table from the rows still listed, and
 * Cancel leaves it alone. The text and item listeners keep the buttons enabled only when the
 * current input can be added.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
 * An editor dialog used to map Java class and member names to the COM names
 * used instead of the default ones.
 */
class NameMappingEditor extends Dialog implements ItemListener, ActionListener, TextListener {
    private Hashtable classInfos;
    private Hashtable nameMappings;
    /**
     * Kept parallel to memberChoice: element i is the Method or Field shown at index i, and it is
     * null while no class is selected.
     */
    private Vector currentMembers;

    private Choice classChoice = new Choice();
    private Choice memberChoice = new Choice();
    private TextField memberField = new TextField();
    /**
     * Uses a CardLayout to switch between the free member text field and the member choice; the
     * names passed to show in itemStateChanged must match the names given here when the cards are
     * added.
     */
    Panel memberCards = new Panel();
    private TextField comNameField = new TextField();
    private List changesList = new List(15);
    /** Each item of the list with its Java name and COM name: the item's separators are emptied strings. */
    private Hashtable changes = new Hashtable();

    private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
    private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
    private Button removeButton = new Button(Messages.REMOVE_SELECTED);
    private Button closeButton = new Button(Messages.CLOSE);
    private Button cancelButton = new Button(Messages.CANCEL);

    NameMappingEditor(Frame frame, Hashtable classInfos, Hashtable nameMappings) {
        super(frame, true);

        setTitle(Messages.NAMES_DIALOG_TITLE);

        this.classInfos = classInfos;
        this.nameMappings = nameMappings;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;

        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        Panel classP = new Panel(new GridLayout(1, 0));
        classP.add(new Label(Messages.JAVA_CLASS_INTERFACE), decrypt(""));
        classP.add(classChoice, decrypt(""));
        gbl.setConstraints(classP, gbc);
        add(classP);

        Panel memberP = new Panel(new GridLayout(1, 0));
        memberP.add(new Label(Messages.MEMBER), decrypt(""));
        memberCards.setLayout(new CardLayout());
        memberCards.add(decrypt(""), memberField);
        memberCards.add(decrypt(""), memberChoice);
        memberP.add(memberCards, decrypt(""));
        gbl.setConstraints(memberP, gbc);
        add(memberP);

        Panel comNameP = new Panel(new GridLayout(1, 0));
        comNameP.add(new Label(Messages.COM_NAME), decrypt(""));
        comNameP.add(comNameField, decrypt(""));
        gbl.setConstraints(comNameP, gbc);
        add(comNameP);

        Panel changeJP = new Panel(new FlowLayout());
        changeJP.add(addClassButton);
        changeJP.add(addMemberButton);
        gbl.setConstraints(changeJP, gbc);
        add(changeJP);

        Label changeListLabel = new Label(Messages.EXISTING_NAME_CHANGES);
        gbl.setConstraints(changeListLabel, gbc);
        add(changeListLabel);

        gbl.setConstraints(changesList, gbc);
        add(changesList);

        Panel bottomP = new Panel(new FlowLayout());
        bottomP.add(removeButton);
        bottomP.add(closeButton);
        bottomP.add(cancelButton);
        gbl.setConstraints(bottomP, gbc);
        add(bottomP);

        // The blank first entry stands for "no class" and switches the editor to free-text
        // members; addClassChoice never inserts before it, because any non-empty name compares
        // greater than the empty string.
        classChoice.add("");
        Enumeration e = classInfos.keys();
        while (e.hasMoreElements()) {
            addClassChoice(((Class) e.nextElement()).getName());
        }

        // Each existing mapping becomes a display row; keys without a space get a fixed prefix for
        // display only, while the raw key and its value are kept as the stored pair.
        e = nameMappings.keys();
        while (e.hasMoreElements()) {
            String nextKey = e.nextElement() + "";
            String joinedValue = nextKey;
            if (nextKey.indexOf(" ") == -1) {
                joinedValue = decrypt("") + nextKey;
            }

            addChangeEntry(joinedValue + decrypt("") + nameMappings.get(nextKey) + "", nextKey, nameMappings.get(nextKey) + "");
        }

        classChoice.addItemListener(this);
        memberChoice.addItemListener(this);
        changesList.addItemListener(this);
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
    * Checks the contents of the COM name field on any change to verify the contents.
    */
    public void textValueChanged(TextEvent te) {
        // With no class selected, Add Class stays off and Add Member needs both a valid member
        // name and a valid COM name; with a class selected, both buttons follow the COM name check
        // alone.
        boolean enable = isComNameValid();
        if (classChoice.getSelectedItem().equals("")) {
            addClassButton.setEnabled(false);
            addMemberButton.setEnabled(isMemberNameValid() && enable);
        } else {
            addClassButton.setEnabled(enable);
            addMemberButton.setEnabled(enable);
        }

    }

    /**
     * Trims the text, rejects an empty result, then requires every character to be a Java
     * identifier part; for example "get_x1" passes, while "a b" fails because trim leaves the
     * inner space.
     */
    private boolean isMemberNameValid() {
        String memberName = memberField.getText().trim();
        char[] chars = memberName.toCharArray();
        if (chars.length == 0) return false;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isJavaIdentifierPart(chars[i]) == false) {
                return false;
            }
        }

        return true;
    }

    /**
    * Tests the contents of the COM name field for valid identifier characters.
    */
    private boolean isComNameValid() {
        // Accepts the trimmed text when each character is a Java identifier part; for example
        // "Foo_2" passes and "Foo-2" fails.
        String name = comNameField.getText().trim();

        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isJavaIdentifierPart(chars[i]) == false) {
                return false;
            }
        }
        return true;
    }

    /**
    * Adds a class identifier to the current list of Java classes and interfaces.
    */
    void addClassChoice(String name) {
        // Inserts before the first item that compares greater, which keeps the choice sorted. With
        // items "", "a.B" and "c.D", the name "b.X" lands at index 2. A duplicate compares 0 and
        // so goes after its equal.
        int size = classChoice.getItemCount();
        for (int i = 0; i < size; i++) {
            if (name.compareTo(classChoice.getItem(i)) < 0) {
                classChoice.insert(name, i);
                return;
            }
        }

        classChoice.add(name);
    }

    /**
    * Adds a name mapping entry to the list of changed identifiers.
    */
    int addChangeEntry(String name, String javaName, String comName) {
        // Puts the pair under the row text, replacing any pair already stored under that text,
        // then inserts the row in sorted order and returns its index so the caller can select it.
        changes.put(name, new String[] {javaName, comName});
        int size = changesList.getItemCount();
        for (int i = 0; i < size; i++) {
            if (name.compareTo(changesList.getItem(i)) < 0) {
                changesList.addItem(name, i);
                return i;
            }
        }

        changesList.add(name);
        return changesList.getItemCount() - 1;
    }

    public void actionPerformed(ActionEvent e) {

        String[] str;

        if (e.getSource() == closeButton) {

            // Only rows still in the list are copied back. Removed rows keep their pairs in
            // changes but drop out of the mappings, because each entry is looked up by the text of
            // a listed row.
            nameMappings.clear();

            str = changesList.getItems();

            for (int i = 0; i < str.length; i++) {

                String[] change = (String[]) changes.get(str[i]);

                nameMappings.put(change[0], change[1]);
            }

            dispose();
        } else if (e.getSource() == cancelButton) {
            dispose();
        } else if (e.getSource() == addClassButton) {
            // The prefix is the string form of the Class returned by GenNetClassLoader ("class" or
            // "interface" followed by the name). The first row that starts with the prefix and
            // separator is removed, so re-adding replaces that class's row. If the class cannot be
            // resolved, nothing changes.
            String selectedClass = classChoice.getSelectedItem();
            try {
                String className = GenNetClassLoader.getClassForName(selectedClass) + "";
                String[] classChanges = changesList.getItems();
                for (int i = 0; i < classChanges.length; i++) {
                    if (classChanges[i].startsWith(className + decrypt(""))) {
                        changesList.remove(i);
                        break;
                    }
                }
                int newIndex = addChangeEntry(className + decrypt("") + comNameField.getText().trim() + "", className, comNameField.getText().trim());

                changesList.select(newIndex);
                removeButton.setEnabled(true);
            } catch (ClassNotFoundException cfe) {
            }
        } else if (e.getSource() == addMemberButton) {

            String className = "";

            String memName;
            // With no class, the row key is a fixed prefix plus the typed text, and the typed text
            // alone is stored as the Java name. Otherwise the toString of the Method or Field at
            // the selected index serves as both.
            if (classChoice.getSelectedItem().equals("")) {

                memName = decrypt("") + memberField.getText();

            } else {
                memName = currentMembers.elementAt(
                    memberChoice.getSelectedIndex()) + "";
            }

            String entryPrefix = className + memName + decrypt("");

            String[] memberChanges = changesList.getItems();

            // Drops only the first row that starts with the same prefix, so re-mapping a member
            // replaces its row.
            for (int i = 0; i < memberChanges.length; i++) {
                if (memberChanges[i].startsWith(entryPrefix)) {
                    changesList.remove(i);
                    break;
                }
            }

            int newIndex = addChangeEntry(entryPrefix + "" + comNameField.getText().trim() + "",
                    classChoice.getSelectedItem().equals("") ? memberField.getText() : memName, comNameField.getText().trim());

            changesList.select(newIndex);
            removeButton.setEnabled(true);

        } else if (e.getSource() == removeButton) {
            // After removal the selection stays at the same index, or moves to the new last row.
            // For example, removing index 2 of three rows selects index 1; once the list is empty
            // the button is disabled.
            int i = changesList.getSelectedIndex();
            changesList.remove(i);
            if (i >= changesList.getItemCount()) {
                i = changesList.getItemCount() - 1;
            }

            if (i >= 0) {
                changesList.select(i);
            } else {
                removeButton.setEnabled(false);
            }
        }
    }

    public void itemStateChanged(ItemEvent e) {

        // A class change clears the COM name and the member list. A blank class shows the text
        // card; otherwise methods and then fields of the class's ClassInfo are appended to
        // memberChoice and currentMembers in the same order, so indexes line up.
        if (e.getSource() == classChoice) {
            comNameField.setText("");

            memberChoice.removeAll();
            currentMembers = null;
            String selectedClass = classChoice.getSelectedItem();
            if (selectedClass.equals("")) {

                // default selection is none
                CardLayout cl = (CardLayout) (memberCards.getLayout());
                cl.show(memberCards, decrypt(""));
                addClassButton.setEnabled(false);
                return;
            }
            addClassButton.setEnabled(true);
            CardLayout cl = (CardLayout) (memberCards.getLayout());
            cl.show(memberCards, decrypt(""));

            try {
                Class cls = GenNetClassLoader.getClassForName(selectedClass);
                ClassInfo ca = (ClassInfo) classInfos.get(cls);
                Vector meths = ca.getMethods();

                currentMembers = new Vector();
                Enumeration mee = meths.elements();

                while (mee.hasMoreElements()) {
                    Method method = (Method) mee.nextElement();
                    // The label is the method name followed by the slice of the method's string
                    // form picked out by the two indexOf calls.
                    String str = method + "";

                    str = str.substring(str.indexOf(""));
                    str = str.substring(0, str.indexOf("") + "".length());
                    memberChoice.add(method.getName() + str);
                    currentMembers.addElement(method);
                }

                Enumeration fee = ca.getFields().elements();

                while (fee.hasMoreElements()) {
                    Field field = (Field) fee.nextElement();
                    memberChoice.add(field.getName());
                    currentMembers.addElement(field);
                }

            } catch (ClassNotFoundException cfe) {
            }
            addClassButton.setEnabled(true);
        } else if (e.getSource() == memberChoice) {
            // The COM name is cleared on a new member so that a name typed for the previous member
            // is not added by mistake.
            comNameField.setText("");
        } else if (e.getSource() == changesList) {
            removeButton.setEnabled(true);
        }
    }

    /**
     * Works the same way as the dialog's helper, XORing with its own five-value key that repeats
     * by position.
     */
    private static String decrypt(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            char encryptedChar = chars[i];
            char toTransformNum = 0;

            switch (i % 5) {
                case 0:
                    toTransformNum = 105;
                    break;
                case 1:
                    toTransformNum = '>';
                    break;
                case 2:
                    toTransformNum = ' ';
                    break;
                case 3:
                    toTransformNum = 25;
                    break;
                default:
                    toTransformNum = 27;
                    break;
            }

            chars[i] = (char) (encryptedChar ^ toTransformNum);
        }

        return new String(chars);
    }
}
