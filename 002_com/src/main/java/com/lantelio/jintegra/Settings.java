/*
 * Exposes typed configuration values that are read by key from a PropertySource, which Manager.get
 * supplies when the class initializes. Each accessor passes a key from decrypt to one of the
 * private readers. String reads return null when a key is absent, flag reads report only whether
 * the key is present, and numeric reads fall back to a given default.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

/**
 * Reads configuration values from the property source.
 */
class Settings {
  /**
   * primaryClass and secondaryClass are assigned here during static initialization; their later
   * declarations have no initializer, so these values are kept rather than reset.
   */
  private static PropertySource source = (PropertySource)Manager.get(Settings.primaryClass==null?(Settings.primaryClass=loadClass(decrypt(""))):Settings.primaryClass,Settings.secondaryClass==null?(Settings.secondaryClass=loadClass(decrypt(""))):Settings.secondaryClass);

  static Class primaryClass;
  static Class secondaryClass;

  static String getStringSetting() {
    return readSetting(decrypt(""));
  }

  static boolean hasFlag1() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag2() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag3() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag4() {
    return hasSetting(decrypt(""));
  }

  static int getIntSetting1() {
    return readIntSetting(decrypt(""),-1);
  }

  static int getIntSetting2() {
    return readIntSetting(decrypt(""),-1);
  }

  static long getLongSetting1() {
    // Read through readIntSetting, so a value outside int range fails to parse and yields the
    // default 0.
    return readIntSetting(decrypt(""),0);
  }

  static int getIntSetting3() {
    return readIntSetting(decrypt(""),0);
  }

  static long getLongSetting2() {
   // The default works out to 5*1000*60 = 300000.
   return readIntSetting(decrypt(""),5*1000*60);
  }

  static String getStringSetting2() {
    return readSetting(decrypt(""));
  }

  static boolean hasFlag5() {
    return hasSetting(decrypt(""));
  }

  static int getIntSetting4() {
    return readIntSetting(decrypt(""),20);
  }

  static boolean hasFlag6() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag7() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag8() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag9() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag10() {
    return hasSetting(decrypt(""));
  }

  // -1 picks a random port in the range 1025..4024
  static int getIntSettingOrRandomPort(int defaultPort) {
    // The random default is drawn before the lookup and is used only when the setting is absent or
    // invalid; for example, Math.random() = 0.5 gives 1025 + 1500 = 2525.
    if (defaultPort==-1) defaultPort=1025+(int)(Math.random()*3000);

    return readIntSetting(decrypt(""),defaultPort);
  }

  static boolean hasFlag11() {
    return hasSetting(decrypt(""));
  }

  static String getStringSetting3() {
    return readSetting(decrypt(""));
  }

  static int getIntSetting5() {
    return readIntSetting(decrypt(""),0);
  }

  static boolean hasFlag12() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag13() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag14() {
    return hasSetting(decrypt(""));
  }

  static String getStringSetting4() {
    return readSetting(decrypt(""));
  }

  static int getIntSetting6() {
    return readIntSetting(decrypt(""),0);
  }

  static boolean hasFlag15() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag16() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag17() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag18() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag19() {
    return hasSetting(decrypt(""));
  }

  static int getFirstIntField(String applicationName) {
    // The key is a fixed prefix followed by applicationName, and the value is split at the
    // separator that indexOf finds.
    String versions = readSetting(decrypt("")+applicationName);
    // Unlike readIntSetting, a malformed value here throws NumberFormatException to the caller;
    // 100 is returned only when the key is absent.
    if (versions!=null) return Integer.parseInt(versions.substring(0,versions.indexOf("")));
    return 100;
  }

  static int getSecondIntField(String applicationName) {
    String versions = readSetting(decrypt("")+applicationName);
    if (versions!=null) return Integer.parseInt(versions.substring(versions.indexOf("")+1));
    return 100;
  }

  static String getStringSettingOrFallback() {
    String value = readSetting(decrypt(""));

    // The second key is read only when the first key is absent, so a present first key always
    // wins.
    if (value!=null)
      return value;
    else
      return readSetting(decrypt(""));
  }

  static int getIntSetting7() {
    return readIntSetting(decrypt(""), 0);
  }

  static boolean hasFlag20() {
    return hasSetting(decrypt(""));
  }

  static long getLongSetting3() {
    return readLongSetting(decrypt(""), 0L);
  }

  static boolean hasFlag21() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag22() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag23() {
    return hasSetting(decrypt(""));
  }

  static boolean hasFlag24() {
    return hasSetting(decrypt(""));
  }

  private static String readSetting(String key) {
    return source.getStringProperty(key);
  }

  private static int readIntSetting(String key, int d) {
    try {
      String value = readSetting(key);
      // Any Throwable, including NumberFormatException, yields d, so a value such as "12x" reads
      // as the default.
      if (value!=null) return Integer.parseInt(value); else return d;
    }
    catch (Throwable t) {
      return d;
    }
  }

  private static long readLongSetting(String key, long d) {
    try {
      String value = readSetting(key);
      if (value!=null) return Long.parseLong(value); else return d;
    }
    catch (Throwable t) {
      return d;
    }
  }

  private static boolean hasSetting(String key) {
    // Presence alone counts; the stored value is never inspected.
    return (readSetting(key)!=null);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe) {
      // A missing class becomes a NoClassDefFoundError, and when it is raised from the static
      // initializer Settings fails to initialize.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  private static String decrypt(String s) {
    char[] chars = s.toCharArray();
    int len = chars.length;
    // Each char is XORed with one of five constants chosen by its index mod 5, so index 7 uses the
    // case-2 constant 73; applying the method twice restores the input.
    for (int i = 0; i < len;i++) {
      switch (i % 5) {
      case 0:
        chars[i] ^= 12;
        break;
      case 1:
        chars[i] ^= 6;
        break;
      case 2:
        chars[i] ^= 73;
        break;
      case 3:
        chars[i] ^= 5;
        break;
      default:
        chars[i] ^= 72;
      }
    }
    return new String(chars);
  }
}
