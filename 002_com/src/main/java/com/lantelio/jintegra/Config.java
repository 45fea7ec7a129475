/*
 * Holds fixed compile-time switches and the version banner text. printBanner writes the banner to
 * standard error on its first call, then clears bannerPending so later calls print nothing.
 */
package com.lantelio.jintegra;

public class Config
{
  final static boolean debugFlagA = false;

  final static boolean debugFlagB = false;

  final static boolean debugFlagC = false;

  final static boolean debugFlagD = false;

  final static boolean debugFlagE = false;

  final static boolean featureFlagF = true;

  final static boolean featureFlagG = true;

  final static boolean featureFlagH = true;

  static boolean bannerPending = true;

  final static long releaseTimestamp = 891612800000L;

  final static String versionString = Messages.CONFIG_VERSION + "";
  /**
   * Built once when the class initializes, from versionString.
   */
  final static String bannerText = Messages.translate(Messages.CONFIG_BANNER, versionString );

  public static void printBanner ()
  {
    if (bannerPending)
    {
      System.err.println (bannerText);
      bannerPending = false;
    }
  }
}
