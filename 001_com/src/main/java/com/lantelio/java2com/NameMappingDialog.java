/*
 * Shows a modal dialog in which the user edits Java-to-COM name mappings through a
 * ClassPropertyPanel and confirms or discards the result. The constructor hands the caller's
 * mapping table and a shared message label to the panel, then feeds it every ClassInfo from the
 * class table in comparator order. The panel and other code can call displayMessage and
 * clearMessage to show or hide a status text with an icon beside the buttons. The caller's table
 * is rewritten only when OK is pressed; Cancel and closing the window leave it as it was.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class NameMappingDialog extends Dialog implements ActionListener {

    /**
     * The caller's own table, changed in place on OK so the caller sees the new mappings once the
     * modal dialog returns.
     */
    private Hashtable nameMappings;
    private JButton okButton = new JButton(decrypt(""));
    private JButton cancelButton = new JButton(Messages.CANCEL);
    ClassPropertyPanel propertyPanel;
    JLabel messageLabel = null;
    /**
     * The icon resource is looked up relative to resourceClass, which is stored in a static field
     * by the first dialog built and reused afterwards; if that class cannot be loaded,
     * loadClassOrFail falls back to this dialog's class, so the lookup still has a class to work
     * from.
     */
    ImageIcon messageIcon = new ImageIcon((resourceClass == null ? (resourceClass = loadClassOrFail(decrypt(""))) : resourceClass).getResource(decrypt("")));
    static Class resourceClass;

    NameMappingDialog(Frame parent, Hashtable classInfos, Hashtable nameMappings) {
        super(parent, true);
        setTitle(decrypt(""));
        this.nameMappings = nameMappings;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel namePanel = new JPanel();
        namePanel.setBorder(BorderFactory.createTitledBorder(decrypt("")));
        messageLabel = new JLabel("", null, SwingConstants.LEFT);
        messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);


        messageLabel.setFont(new Font(decrypt(""), Font.BOLD, 10));

        propertyPanel = new ClassPropertyPanel(nameMappings, messageLabel);
        namePanel.setLayout(new GridLayout(1, 1));
        namePanel.add(propertyPanel, decrypt(""));
        add(namePanel, decrypt(""));

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        Container buttonPanel = new JPanel(new GridBagLayout());


       java.awt.GridBagConstraints c = new GridBagConstraints();
       c.weightx = 1;
       c.weighty = 0;
       c.gridx = 0;
       c.insets = new Insets(2, 2, 2, 2);
       c.fill = GridBagConstraints.BOTH;

       c.insets = new Insets(2, 10, 2, 2); // 10 pixel margin left of the message label
       buttonPanel.add(messageLabel, c);

       c.gridx = 1;
       c.weightx = 0;

       c.insets = new Insets(2, 2, 2, 2);
       c.anchor = GridBagConstraints.EAST;
       buttonPanel.add(cancelButton, c);

       c.gridx = 2;
       buttonPanel.add(okButton, c);

        add(buttonPanel, decrypt(""));

        setSize(600, 400);


        // A copy of the values is sorted so the caller's table is not reordered; the order in
        // which classes reach the panel is set by ClassInfoComparator.
        Vector sorted = new Vector(classInfos.values());
        Collections.sort(sorted, new ClassInfoComparator(this));
        for (int i = 0; i < sorted.size(); i++) {
            ClassInfo ca = (ClassInfo) sorted.get(i);
            propertyPanel.addClass(ca);
        }

        addWindowListener(new WindowCloser(this));

    }

    /**
     * Sets text and icon together; clearMessage removes both, so the label never shows the icon
     * without a message.
     */
    public void displayMessage(String message) {
        messageLabel.setText(message);
        messageLabel.setIcon(messageIcon);
    }

    public void clearMessage() {
        messageLabel.setText("");
        messageLabel.setIcon(null);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {

            // Clearing before putAll means an entry the user dropped in the panel also disappears
            // from the caller's table instead of lingering beside the new ones.
            nameMappings.clear();
            nameMappings.putAll(propertyPanel.getNameMappings());
            dispose();
        } else if (e.getSource() == cancelButton) {
            dispose();
        }
    }

    static Class loadClassOrFail(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return NameMappingDialog.class;
        }
    }

    /**
     * XORs each character with a key that repeats every five positions (position 0 with 16, 1 with
     * 25, and so on), so applying it twice returns the input.
     */
    private static String decrypt(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            char create = chars[i];
            char newChar = 0;

            switch (i % 5) {
                case 0:
                    newChar = 16;
                    break;
                case 1:
                    newChar = 25;
                    break;
                case 2:
                    newChar = 3;
                    break;
                case 3:
                    newChar = 31;
                    break;
                default:
                    newChar = 2;
                    break;
            }

            chars[i] = (char) (create ^ newChar);
        }

        return new String(chars);
    }
}
