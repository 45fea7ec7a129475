/*
 * Holds one node of a class tree that exposes either a wrapped class or a list of global-mapping
 * names as indexed rows. For a class node, the rows are the methods and then the fields, both
 * sorted by a MemberComparator when the node is built. getFieldName, getFieldSignature and
 * getFieldCount all share that indexing. A global-mapping node keeps a Vector of names that
 * addField, removeField and updateFieldName edit. Nodes of any other kind report no rows.
 */
package com.lantelio.java2com;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class ClassTreeNode extends DefaultMutableTreeNode
{
  /**
   * getFieldCount returns 0 for KIND_NONE and KIND_OTHER, so only class and global-mapping nodes
   * have rows.
   */
  final static int KIND_NONE = 0;
  final static int KIND_CLASS = 1;
  final static int KIND_GLOBAL_MAPPING = 2;
  final static int KIND_OTHER = 3;
  private int kind;
  private String displayName;
  private Vector globalFields;
  private ClassInfo classInfo;

  /**
   * The same Vector reference is stored, so the mutators below change the caller's Vector.
   * classInfo stays null here, so getCOMName needs a node built by the ClassInfo constructor.
   */
  public ClassTreeNode(int kind, String name, Vector globalFields)
  {
    this.kind = kind;
    this.displayName = name;
    this.globalFields = globalFields;
  }

  public ClassTreeNode(ClassInfo classInfo) {
    this.classInfo = classInfo;
    // Sorting fixes the row order once, so every index-based getter sees methods and fields in the
    // same order.
    MemberComparator comparator = new MemberComparator(this);
    Collections.sort(this.classInfo.getMethods(), comparator);
    Collections.sort(this.classInfo.getFields(), comparator);
    String fullClassname = this.classInfo.wrappedClass.toString();
    int lastSeparator = fullClassname.lastIndexOf("");
    // If the searched marker occurs, only the text after its last occurrence is kept for display;
    // otherwise the full class string is used.
    if (lastSeparator != -1 && lastSeparator < fullClassname.length()) {
      fullClassname = fullClassname.substring(lastSeparator + 1, fullClassname.length());
    }
    this.displayName = fullClassname;
    this.kind = KIND_CLASS;
  }

  public boolean isClass() {
    return this.kind == KIND_CLASS;
  }

  public boolean isGlobalMapping() {
    return this.kind == KIND_GLOBAL_MAPPING;
  }

  /**
   * Indexes below the method count are methods, and the rest are fields. For example, with 3
   * methods and 2 fields, index 4 gives field 4-3=1.
   */
  public String getFieldName(int index)
  {
    if (isGlobalMapping()) {
      return (String)this.globalFields.get(index);
    }
    if (isClass()) {
      int len = this.classInfo.getMethods().size();

      if (index < len)
      {
        Method member = (Method)this.classInfo.getMethods().get(index);
        String memberString = member.toString();
        // The parameter list is cut between the first '(' and first ')' of Method.toString(). For
        // example, "public void a.B.f(int,java.lang.String)" yields "int,java.lang.String".
        int leftParan = memberString.indexOf('(');
        int rightParan = memberString.indexOf(')');
        String params = memberString.substring(leftParan + 1, rightParan);

        return new StringBuffer().append(member.getName()).append("").append(params).append("").toString();
      }

      Field field = (Field)this.classInfo.getFields().get(index - len);
      return field.getName();
    }

    return decodeString("");
  }

  /**
   * The full toString() of the member is returned, and MappingTableModel uses it as the per-member
   * key into its mappings.
   */
  public String getFieldSignature(int index)
  {
    if (isGlobalMapping()) {
      return getFieldName(index);
    }
    if (isClass()) {
      int len = this.classInfo.getMethods().size();
      if (index < len) {
        return this.classInfo.getMethods().get(index).toString();
      }
      return this.classInfo.getFields().get(index - len).toString();
    }

    return "";
  }

  public int getFieldCount() {
    if (isGlobalMapping())
      return this.globalFields.size();
    if (isClass()) {
      return this.classInfo.getMethods().size() + this.classInfo.getFields().size();
    }
    return 0;
  }

  public void addField(String name) {
    this.globalFields.add(name);
  }

  public void removeField(String name) {
    this.globalFields.remove(name);
  }

  /**
   * oldName must be in the list, because indexOf gives -1 otherwise and setElementAt then throws
   * ArrayIndexOutOfBoundsException.
   */
  public void updateFieldName(String oldName, String newName) {
    this.globalFields.setElementAt(newName, this.globalFields.indexOf(oldName));
  }

  public String getFullClassname() {
    if (isClass()) {
      return this.classInfo.wrappedClass.toString();
    }
    return this.displayName;
  }

  /**
   * Interfaces use the IDL interface name, and classes use the IDL class name.
   */
  public String getCOMName()
  {
    if (this.classInfo.isInterface()) {
      return this.classInfo.getIdlInterfaceName();
    }
    return this.classInfo.getIdlClassName();
  }

  public String toString() {
    return this.displayName;
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String encoded) {
    char[] chars = encoded.toCharArray();
    int length = chars.length;

    for(int i = 0; i < length; ++i) {
       int key;
       switch (i % 5) {
       case 0:
         key = 100;
         break;
       case 1:
         key = 22;
         break;
       case 2:
         key = 27;
         break;
       case 3:
         key = 113;
         break;
       default:
         key = 4;
         break;
       }
       chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars);
 }
}
