/*
 * Hands out License objects per package, caching a holder per package name. getLicense wraps
 * findLicense and turns every failure into a LicenseException. Under the cache lock, findLicense
 * takes the package from the class name and returns the cached holder. For one of two accepted
 * names it instead creates a manager, loads the license and caches the new holder. Other packages
 * get null, which is not cached, so the check runs again next time.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

public class LicenseFactory {
   /**
    * Keyed by package name and shared across threads; findLicense synchronizes on it.
    */
   protected static Hashtable licenseCache = new Hashtable();

   public static License getLicense(Class c) {
      License l = null;
      try {
         l = findLicense(c);
      } catch (Throwable t) {
         JintegraHelpers.logError(t);
         // A LicenseException keeps its message, other failures get a fixed one, and the cause is
         // not attached.
         if (t instanceof LicenseException)
            throw new LicenseException(t.getMessage());
         else {
            throw new LicenseException(decrypt(""));
         }
      }
      return l;
   }

   private static License findLicense(Class c) {
      // Holding the lock across loading means concurrent first requests for a package load only
      // once.
      synchronized (licenseCache) {
         String className = c.getName();
         // The class name is cut at the last keySeparator.
         String packageName = className.substring(0, className
                  .lastIndexOf(keySeparator));
         LicenseHolder l = (LicenseHolder) licenseCache.get(packageName);
         if (null == l) {
            try {
               if (!packageName.equals(decrypt(""))
                        && !packageName.equals(decrypt(""))) {
                  return null;
               }

               LicenseManager man = LicenseManagerFactory
                        .createManager(decrypt(""));
               man.loadLicense();
               l = man.createLicenseHolder();
               // The holder is cached only after a successful load, so a failed load is retried on
               // the next request.
               licenseCache.put(packageName, l);
            } catch (Throwable t) {
               JintegraHelpers.logError(t);
               if (t instanceof LicenseException)
                  throw new LicenseException(t.getMessage());
               else {
                  throw new LicenseException(decrypt(""));
               }
            }
         }
         return l;
      }
   }

   protected static final String keySeparator = "";

   protected static final String keySuffix = "";
   
   private static String decrypt(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i=0; i<len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 9);
             break;
            case 1:
               chars[i] = (char) (chars[i] ^ 30);
             break;
            case 2:
               chars[i] = (char) (chars[i] ^ 117);
             break;
            case 3:
               chars[i] = (char) (chars[i] ^ 111);
             break;
            default:
               chars[i] = (char) (chars[i] ^ 122);
             break;
         }
      }
      return new String(chars);
   }
   
}
