/*
 * Abstract base for license checks that look at the current call stack and at stored time stamps.
 * collectStackTrace prints a fresh exception's stack trace, splits it into lines and stores them
 * in entries, and containsEntry then searches those lines for a class name. For that reason
 * collectStackTrace must run before containsEntry, or the search sees old lines or none. isExpired
 * and daysSince compare a millisecond time stamp string with the current time. Subclasses
 * implement doCheck, filling two buffers with output and details.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class LicenseChecker
{
  protected Vector entries = new Vector();
  /**
   * Used as the delimiter set when splitting the stack trace; it is set to "\n" only if reading
   * the system property throws.
   */
  protected String lineSeparator = "";

  protected LicenseChecker() {
    try {
      System.getProperty(decode(""));
    }
    catch (Exception ex)
    {
      lineSeparator = "\n";
    }
  }

  public abstract boolean doCheck(StringBuffer output, StringBuffer details);

  protected void collectStackTrace()
  {
    // Clearing first makes entries reflect only the stack at this call.
    entries.removeAllElements();

    Throwable t = new Exception();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter pw = new PrintWriter(baos);
    t.fillInStackTrace();
    t.printStackTrace(pw);
    // Flushing is needed so the printed trace reaches the byte stream before it is turned into a
    // string.
    pw.flush();

    String temp = baos.toString();

    splitLines(temp);
  }

  private void splitLines(String str) {
    // Every character of lineSeparator acts as a delimiter, and StringTokenizer yields no empty
    // tokens between adjacent delimiters.
    StringTokenizer st = new StringTokenizer(str, lineSeparator);

    while (st.hasMoreTokens()) {
      String temp = st.nextToken();
      entries.addElement(temp);
    }
  }

  /**
   * Returns true when a line equals class_name exactly, or when a substring scan of the line finds
   * class_name inside it, such as a frame line that names a method of that class.
   */
  protected boolean containsEntry(String class_name)
  {
    for (int i = 0; i < entries.size(); i++) {
      String entry = (String)entries.elementAt(i);

      if (!entry.equals(class_name))
      {
        int l = class_name.length();

        if (l <= entry.length())
        {
          for (int k = 0; k < entry.length() - class_name.length() - 1; k++) {
            boolean found = entry.substring(k, k + class_name.length()).equals(class_name);

            if (found) {
              return true;
            }
          }
        }

      }
      else
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true when the elapsed seconds exceed days * 86400; for example, 30 days allows 2592000
   * seconds. Any parse failure is logged and counted as expired.
   */
  protected boolean isExpired(String lfstr, int days) {
    try {
      Date lastFound = new Date(Long.parseLong(lfstr));
      Date now = new Date();

      long diff = now.getTime() - lastFound.getTime();

      long maxdiff = days * 24 * 60 * 60;

      if (diff / 1000L > maxdiff) {
        return true;
      }

      return false;
    }
    catch (Exception ex)
    {
      JintegraHelpers.logError(ex);
    }

    return true;
  }

  /**
   * Returns whole elapsed days, truncated, so 36 hours gives 1; a non-numeric stamp is logged and
   * gives 0.
   */
  protected int daysSince(String lfstr)
  {
    try
    {
      Date lastFound = new Date(Long.parseLong(lfstr));
      Date now = new Date();

      long diff = now.getTime() - lastFound.getTime();

      int h = 60;
      int m = 60;
      int d = 24;

      return (int)(diff / 1000L / h / m / d);
    }
    catch (NumberFormatException nfe)
    {
      JintegraHelpers.logError(nfe);
    }

    return 0;
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 126;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 102;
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
