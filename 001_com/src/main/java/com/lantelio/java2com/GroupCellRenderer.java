/*
 * Renders group cells for a JTable as a bold label on a coloured panel. The label is centred in
 * column 0 and left-aligned in the other columns. A light gray vertical line is drawn 5 pixels
 * from the right edge of every column except column 3. One instance serves every cell:
 * getTableCellRendererComponent stores the column and the text, and doLayout and paint read them
 * afterwards.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class GroupCellRenderer
  extends JPanel
  implements TableCellRenderer
{
  JLabel label = new JLabel();
  /**
   * These fields hold the state of the most recently configured cell and are read later by
   * doLayout and paint.
   */
  int column = 0;
  boolean showSeparator = false;

  public GroupCellRenderer(Color backColor)
  {
    add(label);
    label.setFont(new Font(decodeString(""), Font.BOLD, 12));

    setBackground(backColor);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int column)
  {
    this.showSeparator = (column != 3);
    this.column = column;
    // The value is cast to String, so a cell value of any other type throws ClassCastException.
    this.label.setText((String)value);
    return this;
  }

  public void doLayout()
  {
    int labelStart = 0;
    if (this.column == 0)
    {
      // Centring example: with a width of 200 and a label width of 60, the label starts at
      // 100-30=70.
      labelStart = getWidth() / 2 - this.label.getPreferredSize().width / 2;
    }
    this.label.setLocation(labelStart, 0);
    this.label.setBounds(labelStart, 0, this.label.getPreferredSize().width, this.label.getPreferredSize().height);
  }

  public Dimension getPreferredSize() {
    return this.label.getPreferredSize();
  }

  /**
   * Only the separator, the border and the label are drawn. paintComponent is not called, so this
   * method does not fill the background.
   */
  public void paint(Graphics g)
  {
    if (this.showSeparator)
    {
      g.setColor(Color.lightGray);
      g.drawLine(getWidth() - 5, 0, getWidth() - 5, getHeight());
    }
    paintBorder(g);
    paintChildren(g);
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String pStr)
  {
    char[] elemArr = pStr.toCharArray();

    int cLen = elemArr.length;
    for (int i = 0; i < cLen; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 94;
        break;
      case 1:
        key = 71;
        break;
      case 2:
        key = 49;
        break;
      case 3:
        key = 75;
        break;
      default:
        key = 92;
        break;
      }
      elemArr[i] = (char)(elemArr[i] ^ key);
    }
    return new String(elemArr);
  }
}
