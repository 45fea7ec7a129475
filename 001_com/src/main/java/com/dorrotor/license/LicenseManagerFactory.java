/*
 * Maps a manager name to a LicenseManager: one name gives a new JintegraLicenseManager and any
 * other name returns null. The class has only static members and a private constructor. Any
 * exception, such as a NullPointerException from a null name, is rethrown as a LicenseException
 * carrying its message.
 */
package com.dorrotor.license;

public class LicenseManagerFactory
{

  private LicenseManagerFactory()
  {
  }

  public static LicenseManager getLicenseManager(String name)
  {
    try {
      if (name.equals(decode("")))
      {
        // A new manager is built on each call; callers such as LicenseFactory cache what they
        // need.
        return new JintegraLicenseManager();
      }

      return null;
    }
    catch (Exception ex)
    {
      throw new LicenseException(ex.getMessage());
    }
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 43;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 39;
          break;
        default:
          key = 87;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
