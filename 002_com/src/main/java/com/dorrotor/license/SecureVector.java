/*
 * Wraps a Vector so that each operation needs a caller token that is a LicenseCheck. Any other
 * token, null included, gets a RuntimeException before the vector is touched. The constructors
 * mirror Vector's capacity options.
 */
package com.dorrotor.license;

import java.util.Enumeration;
import java.util.Vector;

class SecureVector {
   private Vector elements = null;

   protected SecureVector() {
      elements = new Vector();
   }

   protected SecureVector(int initialCapacity) {
      elements = new Vector(initialCapacity);
   }

   protected SecureVector(int initialCapacity, int capacityIncrement) {
      elements = new Vector(initialCapacity, capacityIncrement);
   }

   /**
    * The first argument is only the access token; the count comes from the wrapped vector.
    */
   protected int size(Object o) {
      checkType(o);
      return elements.size();
   }

   protected boolean isEmpty(Object o) {
      checkType(o);
      return elements.isEmpty();
   }

   protected Enumeration elements(Object o) {
      checkType(o);
      return elements.elements();
   }

   /**
    * Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector after the token check.
    */
   protected Object elementAt(Object o, int index) {
      checkType(o);
      return elements.elementAt(index);
   }

   protected void addElement(Object o, Object obj) {
      checkType(o);
      elements.addElement(obj);
   }
   
   /**
    * instanceof is false for null, so a null token is rejected too.
    */
   private void checkType(Object o) {
      if (!(o instanceof LicenseCheck)) {
         throw new RuntimeException(decrypt(""));
      }
   }
   
   /**
    * Same XOR scheme with its own five values.
    */
   private static String decrypt(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i=0; i<len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 34);
             break;
            case 1:
               chars[i] = (char) (chars[i] ^ 59);
             break;
            case 2:
               chars[i] = (char) (chars[i] ^ 101);
             break;
            case 3:
               chars[i] = (char) (chars[i] ^ 123);
             break;
            default:
               chars[i] = (char) (chars[i] ^ 74);
             break;
         }
      }
      return new String(chars);
   }
   
}
