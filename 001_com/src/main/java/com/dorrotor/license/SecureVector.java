/*
 * Wraps a Vector whose size, emptiness, elements, indexed access and appends are available only
 * when the caller passes an object implementing Checkable as the first argument. Each accessor
 * calls checkType before touching items, and checkType throws RuntimeException otherwise. The gate
 * tests only the object that is passed, not the actual calling class. The three constructors take
 * the same capacity and increment arguments as Vector.
 */
package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

class SecureVector
{
  private Vector items = null;

  protected SecureVector()
  {
    items = new Vector();
  }

  protected SecureVector(int capacity)
  {
    items = new Vector(capacity);
  }

  protected SecureVector(int capacity, int increment)
  {
    items = new Vector(capacity, increment);
  }

  protected int size(Object who) {
    checkType(who);
    return items.size();
  }

  protected boolean isEmpty(Object who) {
    checkType(who);
    return items.isEmpty();
  }

  protected Enumeration elements(Object who) {
    checkType(who);
    return items.elements();
  }

  protected Object elementAt(Object who, int index) {
    checkType(who);
    // An index outside 0 to size-1 makes the Vector throw ArrayIndexOutOfBoundsException.
    return items.elementAt(index);
  }

  protected void addElement(Object who, Object obj) {
    checkType(who);
    items.addElement(obj);
  }

  private void checkType(Object obj) {
    // A null argument fails instanceof and is rejected too.
    if (!(obj instanceof Checkable))
      throw new RuntimeException(decode(""));
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 82;
          break;
        case 1:
          key = 124;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 110;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
