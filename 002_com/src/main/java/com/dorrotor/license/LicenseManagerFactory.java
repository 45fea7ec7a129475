/*
 * Maps a manager name to a LicenseManager. One matching name yields a new JintegraLicenseManager
 * and other names yield null. Any exception becomes a LicenseException carrying the original
 * message.
 */
package com.dorrotor.license;

public class LicenseManagerFactory {
   private LicenseManagerFactory() {
   }

   /**
     * @throws com.dorrotor.license.LicenseException
    */
   public static LicenseManager createManager(String lsm) {
      try {
         // A null lsm throws NullPointerException here, which the catch rethrows as a
         // LicenseException.
         if (lsm.equals(decrypt("")))
            return new JintegraLicenseManager();
         else {
           return null;
         }
      } catch (Exception e) {
         throw new LicenseException(e.getMessage());
      }
   }
   
   private static String decrypt(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i=0; i<len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 7);
             break;
            case 1:
               chars[i] = (char) (chars[i] ^ 45);
             break;
            case 2:
               chars[i] = (char) (chars[i] ^ 115);
             break;
            case 3:
               chars[i] = (char) (chars[i] ^ 116);
             break;
            default:
               chars[i] = (char) (chars[i] ^ 14);
             break;
         }
      }
      return new String(chars);
   }
   
}
