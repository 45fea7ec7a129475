/*
 * Unchecked exception for license failures; its static fields are not read here.
 */
package com.dorrotor.license;

public class LicenseException extends RuntimeException {
   public static int debugFlag = 0;
   public static boolean controlFlag = false;
   public LicenseException() {
   }

   public LicenseException(String s) {
      super(s);
   }
}
