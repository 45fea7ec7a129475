/*
 * Supplies a four-column table for the current ClassTreeNode: an enabled checkbox, the member
 * name, the mapped name and an override icon. All state lives in the shared Hashtable mappings,
 * which is keyed in two ways. A full member signature keys a per-member mapping, where an empty
 * string means disabled. A bare name keys a global mapping, which takes precedence over the
 * per-member one. setCurrentClassNode must run before most calls, because only getRowCount checks
 * for a null node.
 */
package com.lantelio.java2com;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

class MappingTableModel extends DefaultTableModel {
  private ClassTreeNode currentNode;
  private java.util.Hashtable mappings;
  final static int COLUMN_ENABLED = 0;
  final static int COLUMN_NAME = 1;
  final static int COLUMN_MAPPING = 2;
  final static int COLUMN_ICON = 3;
  
  /**
   * The icon is loaded once at class initialisation, and resourceClass is filled lazily on first
   * use.
   */
  static final ImageIcon overrideIcon = new ImageIcon(
	((MappingTableModel.resourceClass == null) ? (MappingTableModel.resourceClass = MappingTableModel.class) : MappingTableModel.resourceClass).getResource(decodeString("")));
  
  public ClassTreeNode getCurrentNode() {
    return currentNode;
  }

  public MappingTableModel(Hashtable mappings) {
    this.mappings = null;
    this.mappings = mappings;
  }

  /**
   * The value goes into mappings, while the node keeps the row list, so both must be updated
   * before the table is refreshed.
   */
  public void addGlobalMapping(String mapping, String COMname) {
    this.mappings.put(mapping, COMname);
    this.currentNode.addField(mapping);
    fireTableDataChanged();
  }

  public void removeGlobalMapping(String mapping)
  {
    this.mappings.remove(mapping);
    this.currentNode.removeField(mapping);
    fireTableDataChanged();
  }

  public void setCurrentClassNode(ClassTreeNode node) {
    this.currentNode = node;
    fireTableDataChanged();
  }

  public int getRowCount() {
    if (this.currentNode == null) {
      return 0;
    }
    return this.currentNode.getFieldCount();
  }

  public int getColumnCount() {
    return 4;
  }

  public String getColumnName(int col) {
    switch (col) {
    case COLUMN_ENABLED:
      return decodeString("");
    case COLUMN_NAME:
      return decodeString("");
    case COLUMN_MAPPING:
      return decodeString("");
    case COLUMN_ICON:
      return " ";
    }
    return null;
  }

  public Class getColumnClass(int col) {
    if (col == COLUMN_ENABLED) {
      // Each class lookup is cached in a static field after the first call.
      return (booleanClass == null) ? (booleanClass = loadClass(decodeString(""))) : booleanClass;
    }if (col == COLUMN_ICON) {
      return (iconClass == null) ? (iconClass = loadClass(decodeString(""))) : iconClass;
    }
    return (stringClass == null) ? (stringClass = loadClass(decodeString(""))) : stringClass;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // On a global-mapping node, the enabled column is always editable, and other columns are
    // editable unless the stored mapping is the empty string.
    if ((this.currentNode.isGlobalMapping()) && 
      ((columnIndex == COLUMN_ENABLED) || (!"".equals(getGlobalMapping(rowIndex)))))
    {
      return true;
    }
    // On a class node, a row overridden by a global mapping is read-only.
    if (getGlobalMapping(rowIndex) != null) {
      return false;
    }

    // The mapping column is editable unless the member is disabled, which is stored as "".
    if (columnIndex == COLUMN_MAPPING) {
      if (getEffectiveMapping(rowIndex) == null)
        return true;
      if (getEffectiveMapping(rowIndex).equals(""))
        return false;
      return true;
    }

    if (columnIndex == COLUMN_ENABLED)
    {
      return true;
    }

    return false;
  }

  /**
   * The global mapping looked up by bare name wins, and the per-member mapping looked up by
   * signature comes next. The result may be null.
   */
  private String getEffectiveMapping(int rowIndex) {
    return (String)((getGlobalMapping(rowIndex) != null) ? getGlobalMapping(rowIndex) : this.mappings.get(this.currentNode.getFieldSignature(rowIndex)));
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == COLUMN_NAME) {
      return this.currentNode.getFieldName(rowIndex);
    }

    if (columnIndex == COLUMN_ICON) {
      // The override icon appears only on class rows shadowed by a global mapping.
      if ((getGlobalMapping(rowIndex) != null) && (!this.currentNode.isGlobalMapping()))
      {
        return overrideIcon;
      }
      return null;
    }

    String signature = this.currentNode.getFieldSignature(rowIndex);
    String customized = (String)this.mappings.get(signature);

    // Example: a signature mapped to "" shows an empty mapping column and an unchecked box. An
    // unmapped member shows "" but a checked box.
    if (columnIndex == COLUMN_MAPPING) {
      if (getGlobalMapping(rowIndex) != null)
        return getGlobalMapping(rowIndex);
      if (customized == null) {
        return "";
      }
      return customized;
    }if (columnIndex == COLUMN_ENABLED)
    {
      if (getGlobalMapping(rowIndex) != null)
      {
        return new Boolean(!"".equals(getGlobalMapping(rowIndex)));
      }

      if (customized != null)
      {
        return new Boolean(!"".equals(customized));
      }

      return new Boolean(true);
    }
    return null;
  }

  /**
   * Everything from '(' on is dropped before the lookup, so "foo(int)" is looked up as "foo".
   */
  public String getGlobalMapping(int fieldIndex)
  {
    String fieldName = this.currentNode.getFieldName(fieldIndex);
    int argIndex = fieldName.indexOf('(');

    if (argIndex != -1) {
      fieldName = fieldName.substring(0, argIndex);
    }

    return (String)this.mappings.get(fieldName);
  }

  public void setValueAt(Object newValue, int rowIndex, int columnIndex)
  {
    if (columnIndex != COLUMN_NAME) {
      String signature = this.currentNode.getFieldSignature(rowIndex);
      // An empty mapping entry is ignored. Otherwise, any text from '(' on is dropped, so
      // "bar(int)" is stored as "bar".
      if ((columnIndex == COLUMN_MAPPING) && 
        (!newValue.equals(""))) {
        String map = (String)newValue;

        int argIndex = map.indexOf('(');

        if (argIndex != -1) {
          map = map.substring(0, argIndex);
        }
        this.mappings.put(signature, map);
      }

      if (columnIndex == COLUMN_ENABLED)
      {
        // A string equal to "true" (ignoring case) enables the member by removing its entry, which
        // also discards any custom mapping it had.
        if (Boolean.valueOf(newValue + "").booleanValue()) {
          this.mappings.remove(signature);
        }
        else
          // a disabled member is stored with an empty mapping
          this.mappings.put(signature, "");
      }
    } else if (this.currentNode.isGlobalMapping()) {
      // Renaming a global entry moves its value to the new key. If there was no value, only the
      // node's name list changes.
      String oldValue = (String)this.mappings.get(this.currentNode.getFieldName(rowIndex));
      String fieldName = this.currentNode.getFieldName(rowIndex);

      if (oldValue != null)
      {
        this.mappings.remove(fieldName);
        this.mappings.put(newValue, oldValue);
      }
      this.currentNode.updateFieldName(fieldName, (String)newValue);
      fireTableRowsUpdated(rowIndex, rowIndex);
    }
  }
  
  static Class resourceClass;
  
  static Class booleanClass;
  
  static Class iconClass;
  
  static Class stringClass;
  
  /**
   * An unknown class name falls back to Object.class instead of throwing.
   */
  static Class loadClass(String name) {
	  try {
		  return Class.forName(name);
	  } catch (ClassNotFoundException e) {
		  return Object.class;
	  }
  }
  
  // XORs each character with a repeating five-value key
  private static String decodeString(String pStr) {
	  char[] elemArr = pStr.toCharArray();
	  
	  int cLen = elemArr.length;
	  for (int i = 0; i < cLen; i++) {
		  int key;
		  switch (i % 5) {
		  case 0:
			  key = 103;
			  break;
		  case 1:
			  key = 67;
			  break;
		  case 2:
			  key = 88;
			  break;
		  case 3:
			  key = 117;
			  break;
		  default:
			  key = 91;
			  break;
		  }
		  elemArr[i] = (char)(elemArr[i] ^ key);
	  	}
	  return new String(elemArr);
	  }
}
