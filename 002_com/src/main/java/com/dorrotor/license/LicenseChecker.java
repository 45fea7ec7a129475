/*
 * Base for license checks that inspect the current call stack and millisecond time stamps.
 * captureStackTrace prints a fresh exception's trace into a buffer and splits it into entries on
 * lineSeparator. containsLine searches those entries, so it reflects the current stack only after
 * a capture. isExpired and daysSince compare a stamp string with the system clock, and subclasses
 * supply doCheck.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class LicenseChecker {
   protected Vector entries;
   protected String lineSeparator;

   protected LicenseChecker() {
      entries = new Vector();
      lineSeparator = "";
      // The property value is not assigned. lineSeparator becomes "\n" only when the lookup
      // throws.
      try {
         System.getProperty(decrypt(""));
      } catch (Exception e) {
         lineSeparator = "\n";
      }
   }

   public abstract boolean doCheck(StringBuffer sb, StringBuffer sb1);

   protected void captureStackTrace() {
      // Clearing first means entries reflect only the latest capture.
      entries.removeAllElements();

      Exception ex = new Exception();
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(bs);
      // The recorded stack starts here, so it includes captureStackTrace and its callers.
      ex.fillInStackTrace();
      ex.printStackTrace(pw);
      // PrintWriter buffers, so without the flush bs could lack trace text.
      pw.flush();
      splitLines(bs.toString());
   }

   private void splitLines(String stack) {
      // Every character of lineSeparator acts as a delimiter and empty tokens are dropped, so
      // blank lines never become entries.
      StringTokenizer st = new StringTokenizer(stack, lineSeparator);

      while (st.hasMoreTokens()) {
         String tok = st.nextToken();
         entries.addElement(tok);
      }

   }

   /**
    * Returns true on an exact match with an entry, or when line equals the substring at an offset
    * j below entry length minus line length minus 1. For entry "xabcz" and line "ab", j runs 0 to
    * 1 and "ab" matches at 1.
    */
   protected boolean containsLine(String line) {
      boolean contains = false;
      int i = 0;
      do {
         if (i >= entries.size()) {
            break;
         }
         if (((String) entries.elementAt(i)).equals(line)) {
            contains = true;
            break;
         }
         int k = 0;
         // This guard keeps substring inside the entry's bounds.
         if (line.length() <= ((String) entries.elementAt(i)).length()) {
            for (int j = 0; j < ((String) entries.elementAt(i)).length()
                     - line.length() - 1;) {
               String fragment = ((String) entries.elementAt(i)).substring(j,
                           line.length() + j);
               if (line.equals(fragment)) {
                  k = 1;
               }
               j++;
            }
         }
         if (k != 0) {
            contains = true;
            break;
         }
         i++;
      } while (true);
      return contains;
   }

   /**
    * True when more than numDays days, counted in seconds, have passed since the stamp. For
    * example numDays 30 gives a limit of 2592000. A bad stamp is logged and also counts as
    * expired.
    */
   protected boolean isExpired(String longString, int numDays) {
      Date d;
      try {
         d = new Date(Long.parseLong(longString));
         Date cd = new Date();
         long diff = (cd.getTime() - d.getTime()) / 1000L;
         if (diff > numDays * 24 * 60 * 60) {
            return true;
         }

      } catch (Exception ex) {
         JintegraHelpers.logError(ex);
         return true;
      }
      return false;
   }

   /**
    * Whole days elapsed, truncated. A future stamp gives zero or a negative count, and an
    * unparseable one gives 0 after logging.
    */
   protected int daysSince(String longString) {
      Date d;
      try {
         d = new Date(Long.parseLong(longString));
         Date cd = new Date();
         return (int) ((cd.getTime() - d.getTime()) / 1000L / 60 / 60 / 24);

      } catch (NumberFormatException ex) {
         JintegraHelpers.logError(ex);
         return 0;
      }
   }
   
   /**
    * Same XOR scheme as elsewhere, with its own five values.
    */
   private static String decrypt(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i=0; i<len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 53);
             break;
            case 1:
               chars[i] = (char) (chars[i] ^ 117);
             break;
            case 2:
               chars[i] = (char) (chars[i] ^ 13);
             break;
            case 3:
               chars[i] = (char) (chars[i] ^ 17);
             break;
            default:
               chars[i] = (char) (chars[i] ^ 59);
             break;
         }
      }
      return new String(chars);
   }
   
}
