/*
 * Builds a table of message texts held in public static String fields, each set at class
 * initialisation by passing a stored string through decodeString, a position-keyed XOR that undoes
 * itself when applied twice. Once every field initializer has run, the translator field is filled
 * from Manager.get. The static block then walks the declared fields of the class held in
 * ownerClass and replaces each String value with translator.textOf(fieldName, currentText). The
 * translate overloads wrap MessageFormat.format so callers can fill numbered placeholders such as
 * {0} in any of these texts. The order matters: decode every field, then look up the translator,
 * then rewrite, all driven by textual declaration order within one class initialisation.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * The <code>Messages</code> class holds the language-specific message strings.<p>
 * Each string is kept XOR-encoded and decoded when the class is loaded. If a translator is available
 * from <code>Manager</code>, every static string field is then replaced by its translation, looked up
 * by the name of the field.
 */
class Messages {
    /**
     * Holds the Class whose declared fields the translation pass rewrites. It is filled lazily by
     * the conditional assignments in the translator initializer and in the static block, so a
     * successful lookup by name happens at most once. When loadClass returns null the field stays
     * null, and the next use tries the lookup again.
     */
    static Class ownerClass;

    /**
     * Decoded first and read by CONFIG_VERSION's initializer two lines down, so it must stay above
     * that line. Java rejects a simple-name forward reference in a static initializer, and a
     * qualified one would read null and put the text "null" into the joined version.
     */
    public static String ROOT_VERSION = decodeString("");
    /**
     * Stored as written instead of passing through decodeString, so its text is used literally.
     * The translation pass still offers it to the translator under the key SB_VERSION, like any
     * other String field.
     */
    public static String SB_VERSION = "";
    /**
     * Joined once, with a single space, from the two values above, before any translation runs:
     * parts "A" and "B" give "A B". Translating ROOT_VERSION or SB_VERSION later does not change
     * this value; only the translator's answer for the key CONFIG_VERSION can replace it.
     */
    public static String CONFIG_VERSION = ROOT_VERSION + " " + SB_VERSION;

    /**
     * From here on, each field holds one message text, and the field's name, exactly as written,
     * is the key the translation pass hands to translator.textOf, so renaming a field changes
     * which translation it receives. The fields are not final because the pass rewrites them
     * through Field.set. That call throws IllegalAccessException on a static final field, which
     * would surface as the RuntimeException from the static block.
     */
    public static String EXCEPTION_REJECTING_CALL = decodeString("");
    public static String OBJECT_EXPORT_BANNED =  decodeString("");
    public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED =  decodeString("");
    public static String NO_SPI_SOCKET_MANAGER =  decodeString("");
    public static String NO_SPI_DES =  decodeString("");
    public static String NO_SPI_LICENSE =  decodeString("");
    public static String NO_SPI_THREAD_MANAGER =  decodeString("");
    public static String NO_LICENSE =  decodeString("");
    public static String BAD_LICENSE =  decodeString("");
    public static String EXPIRED_LICENSE =  decodeString("");
    /**
     * Used as the prefix of the RuntimeException thrown when the translation pass fails.
     * Class.getDeclaredFields returns fields in no specified order, so at the moment of failure
     * this text may or may not already hold its translation.
     */
    public static String INTERNAL_ERROR_TRANSLATING =  decodeString("");
    public static String RPC_LISTENER_STARTED =  decodeString("");
    public static String REM_OR_TS =  decodeString("");

    /**
     * Translation happens once, during class initialisation. Because these fields are public and
     * writable, a value assigned from elsewhere afterwards is used as given and never passes
     * through the translator.
     */
    public static String LOGGER_THREAD_DESC =  decodeString("");
    public static String NATIVE_INIT_THREAD_DESC =  decodeString("");
    public static String PONG_THREAD_DESC =  decodeString("");
    public static String CID_RH_THREAD_DESC =  decodeString("");
    public static String RH_THREAD_DESC =  decodeString("");

    /**
     * Names made of an underscore, digits and L are used as keys exactly as they stand, so a
     * translator must be given those same spellings, for example _5L, to supply their texts.
     */
    public static String _5L = decodeString("");
    public static String _12L = decodeString("");
    public static String _14L = decodeString("");
    public static String _32L = decodeString("");
    public static String _33L = decodeString("");
    public static String _58L = decodeString("");
    public static String _59L = decodeString("");
    public static String _64L = decodeString("");
    public static String _65L = decodeString("");
    public static String _67L = decodeString("");
    public static String _68L = decodeString("");
    public static String _69L = decodeString("");
    public static String _70L = decodeString("");
    public static String _71L = decodeString("");
    public static String _86L = decodeString("");
    public static String _89L = decodeString("");
    public static String _100L = decodeString("");
    public static String _101L = decodeString("");
    public static String _102L = decodeString("");
    public static String _103L = decodeString("");
    public static String _109L = decodeString("");
    public static String _111L = decodeString("");
    public static String _230L = decodeString("");
    public static String _231L = decodeString("");
    public static String _232L = decodeString("");
    public static String _233L = decodeString("");
    public static String _234L = decodeString("");
    public static String _240L = decodeString("");

    /**
     * Other classes read these fields at each use instead of having the text copied into their own
     * compiled code. The Java compiler inlines only static final fields with constant
     * initializers, and that is what lets callers see the translated text instead of the decoded
     * one.
     */
    public static String _995L = decodeString("");
    public static String _996L = decodeString("");
    public static String _997L = decodeString("");
    public static String _998L = decodeString("");
    public static String _1001L = decodeString("");
    public static String _1056L = decodeString("");
    public static String _1057L = decodeString("");
    public static String _1058L = decodeString("");
    public static String _1059L = decodeString("");
    public static String _1060L = decodeString("");
    public static String _1061L = decodeString("");
    public static String _1062L = decodeString("");
    public static String _1064L = decodeString("");
    public static String _1067L = decodeString("");
    public static String _1069L = decodeString("");
    public static String _1070L = decodeString("");
    public static String _1114L = decodeString("");
    public static String _1115L = decodeString("");

    /**
     * Touching any one of these fields from another class triggers initialisation of the whole
     * class. The first access therefore pays for decoding every field here and for the complete
     * translation pass.
     */
    public static String _1150L = decodeString("");
    public static String _1151L = decodeString("");
    public static String _1152L = decodeString("");
    public static String _1153L = decodeString("");
    public static String _1154L = decodeString("");
    public static String _2202L = decodeString("");
    public static String _2250L = decodeString("");

	/**
	 * Declaration order decides when each initializer runs, but no initializer reads these values
	 * except through the translation pass. Groups can be moved freely as long as they stay above
	 * the translator field and the static block.
	 */
	public static String _2401L = decodeString("");
	public static String _2402L = decodeString("");
	public static String _2404L = decodeString("");

	/**
	 * Passing null to decodeString would throw NullPointerException from toCharArray and abort
	 * initialisation of the whole class, leaving every message unusable. Each call here passes a
	 * string literal.
	 */
	public static String _1200L = decodeString("");
	public static String _1201L = decodeString("");
	public static String _1203L = decodeString("");
	public static String _1204L = decodeString("");
	public static String _1205L = decodeString("");
	public static String _1206L = decodeString("");
	public static String _1209L = decodeString("");
	public static String _1210L = decodeString("");
	public static String _1211L = decodeString("");
	public static String _1212L = decodeString("");
	public static String _1213L = decodeString("");
	public static String _1214L = decodeString("");
	public static String _1216L = decodeString("");
	public static String _1217L = decodeString("");
	public static String _1218L = decodeString("");
	public static String _1219L = decodeString("");
	public static String _1220L = decodeString("");
	public static String _1221L = decodeString("");
	public static String _1222L = decodeString("");
	public static String _1223L = decodeString("");
	public static String _1225L = decodeString("");
	public static String _1226L = decodeString("");
	public static String _1228L = decodeString("");
	public static String _1229L = decodeString("");
	public static String _1230L = decodeString("");
	public static String _1231L = decodeString("");
	public static String _1232L = decodeString("");
	public static String _1233L = decodeString("");
	public static String _1234L = decodeString("");
	public static String _1235L = decodeString("");
	public static String _1236L = decodeString("");
	public static String _1237L = decodeString("");
	public static String _1238L = decodeString("");
	public static String _1239L = decodeString("");
	public static String _1240L = decodeString("");
	public static String _1241L = decodeString("");
	public static String _1242L = decodeString("");
	public static String _1243L = decodeString("");
	public static String _1244L = decodeString("");
	public static String _1245L = decodeString("");

	/**
	 * Translation replaces a field only when its current value is a String; a field left null
	 * fails the instanceof test and stays null. decodeString always returns a new non-null String,
	 * so every field initialised through it is offered to the translator.
	 */
	public static String _1300L = decodeString("");
	public static String _1301L = decodeString("");
	public static String _1302L = decodeString("");
	public static String _1303L = decodeString("");
	public static String _1304L = decodeString("");
	public static String _1305L = decodeString("");
	public static String _1306L = decodeString("");
	public static String _1307L = decodeString("");
	public static String _1308L = decodeString("");
	public static String _1309L = decodeString("");
	public static String _1310L = decodeString("");
	public static String _1311L = decodeString("");
	public static String _1312L = decodeString("");
	public static String _1313L = decodeString("");
	public static String _1314L = decodeString("");
	public static String _1315L = decodeString("");
	public static String _1316L = decodeString("");
	public static String _1317L = decodeString("");
	public static String _1318L = decodeString("");
	public static String _1319L = decodeString("");
	public static String _1320L = decodeString("");
	public static String _1321L = decodeString("");

  // Each entry is decoded once, when the class is initialised
  public static String stringKey1322 = decodeString("");
  /**
   * The trailing numbers are part of each key, and nothing relies on them being consecutive; a gap
   * such as the one between stringKey1338 and stringKey1340 has no effect on decoding or
   * translation.
   */
  public static String stringKey1323 = decodeString("");
  public static String stringKey1324 = decodeString("");
  public static String stringKey1325 = decodeString("");
  public static String stringKey1326 = decodeString("");
  public static String stringKey1327 = decodeString("");
  public static String stringKey1328 = decodeString("");
  public static String stringKey1329 = decodeString("");
  public static String stringKey1330 = decodeString("");
  public static String stringKey1331 = decodeString("");
  public static String stringKey1332 = decodeString("");
  public static String stringKey1333 = decodeString("");
  public static String stringKey1334 = decodeString("");
  public static String stringKey1335 = decodeString("");
  public static String stringKey1336 = decodeString("");
  public static String stringKey1337 = decodeString("");
  public static String stringKey1338 = decodeString("");
  public static String stringKey1340 = decodeString("");
  public static String stringKey1341 = decodeString("");
  public static String stringKey1342 = decodeString("");
  public static String stringKey1343 = decodeString("");
  public static String stringKey1344 = decodeString("");
  public static String stringKey1345 = decodeString("");
  public static String stringKey1346 = decodeString("");
  public static String stringKey1347 = decodeString("");
  public static String stringKey1348 = decodeString("");
  public static String stringKey1349 = decodeString("");
  public static String stringKey1350 = decodeString("");
  public static String stringKey1351 = decodeString("");
  public static String stringKey1352 = decodeString("");
  public static String stringKey1353 = decodeString("");
  public static String stringKey1354 = decodeString("");
  public static String stringKey1355 = decodeString("");
  public static String stringKey1356 = decodeString("");
  public static String stringKey1357 = decodeString("");
  public static String stringKey1358 = decodeString("");
  public static String stringKey1359 = decodeString("");
  public static String stringKey1360 = decodeString("");
  public static String stringKey1361 = decodeString("");
  public static String stringKey1362 = decodeString("");
  public static String stringKey1363 = decodeString("");
  public static String stringKey1364 = decodeString("");
  public static String stringKey1365 = decodeString("");
  public static String stringKey1366 = decodeString("");
  public static String stringKey1367 = decodeString("");
  public static String stringKey1368 = decodeString("");
  public static String stringKey1369 = decodeString("");
  public static String stringKey1370 = decodeString("");
  public static String stringKey1371 = decodeString("");
  public static String stringKey1372 = decodeString("");
  public static String stringKey1373 = decodeString("");
  public static String stringKey1374 = decodeString("");
  public static String stringKey1375 = decodeString("");
  public static String stringKey1376 = decodeString("");
  public static String stringKey1377 = decodeString("");
  public static String stringKey1378 = decodeString("");
  public static String stringKey1379 = decodeString("");
  public static String stringKey1380 = decodeString("");

  /**
   * A text may contain MessageFormat syntax when it is passed to translate: braces mark
   * placeholders, and a single apostrophe starts quoted text. A literal apostrophe must therefore
   * be written as two; otherwise "can't open {0}" formats as "cant open {0}", with the placeholder
   * left unfilled.
   */
  public static String stringConstant1381 = decodeString("");

  public static String stringConstant1382 = decodeString("");
  public static String stringConstant1383 = decodeString("");
  public static String stringConstant1384 = decodeString("");
  public static String stringConstant1385 = decodeString("");
  public static String stringConstant1386 = decodeString("");
  public static String stringConstant1387 = decodeString("");
  public static String stringConstant1388 = decodeString("");
  public static String stringConstant1389 = decodeString("");
  public static String stringConstant1390 = decodeString("");
  public static String stringConstant1391 = decodeString("");
  public static String stringConstant1392 = decodeString("");
  public static String stringConstant1393 = decodeString("");
  public static String stringConstant1394 = decodeString("");
  public static String stringConstant1395 = decodeString("");

  public static String stringConstant1459 = decodeString("");

  public static String stringConstant1460 = decodeString("");

  /**
   * A text used directly, without going through translate, keeps its braces and apostrophes
   * exactly as decoded or translated.
   */
  public static String stringConstant1700 = decodeString("");

  public static String stringConstant1701 = decodeString("");
  public static String stringConstant1702 = decodeString("");
  public static String stringConstant1703 = decodeString("");
  public static String stringConstant1704 = decodeString("");
  public static String stringConstant1705 = decodeString("");
  public static String stringConstant1706 = decodeString("");
  public static String stringConstant1707 = decodeString("");
  public static String stringConstant1708 = decodeString("");
  public static String stringConstant1709 = decodeString("");
  public static String stringConstant1710 = decodeString("");
  public static String stringConstant1711 = decodeString("");
  public static String stringConstant1712 = decodeString("");
  public static String stringConstant1713 = decodeString("");
  public static String stringConstant1714 = decodeString("");
  public static String stringConstant1715 = decodeString("");
  public static String stringConstant1716 = decodeString("");
  public static String stringConstant1717 = decodeString("");
  public static String stringConstant1718 = decodeString("");
  public static String stringConstant1719 = decodeString("");
  public static String stringConstant1720 = decodeString("");
  public static String stringConstant1721 = decodeString("");
  public static String stringConstant1722 = decodeString("");
  public static String stringConstant1723 = decodeString("");
  public static String stringConstant1724 = decodeString("");
  public static String stringConstant1725 = decodeString("");
  public static String stringConstant1726 = decodeString("");
  public static String stringConstant1727 = decodeString("");
  public static String stringConstant1728 = decodeString("");
  public static String stringConstant1730 = decodeString("");
  public static String stringConstant1732 = decodeString("");
  public static String stringConstant1733 = decodeString("");

  public static String stringConstant1734 = decodeString("");
  public static String stringConstant1735 = decodeString("");

  public static String stringConstant1736 = decodeString("");
  public static String stringConstant1737 = decodeString("");

  public static String stringConstant1739 = decodeString("");

  public static String stringConstant1740 = decodeString("");

  public static String stringConstant1741 = decodeString("");

  public static String stringConstant1742 = decodeString("");

  public static String stringConstant1743 = decodeString("");
  public static String stringConstant1744 = decodeString("");
  public static String stringConstant1745 = decodeString("");
  public static String stringConstant1746 = decodeString("");
  public static String stringConstant1747 = decodeString("");
  public static String stringConstant1748 = decodeString("");
  public static String stringConstant1749 = decodeString("");

  public static String stringConstant1750 = decodeString("");
  public static String stringConstant1751 = decodeString("");
  public static String stringConstant1752 = decodeString("");
  public static String stringConstant1753 = decodeString("");
  public static String stringConstant1754 = decodeString("");
  public static String stringConstant1755 = decodeString("");
  public static String stringConstant1756 = decodeString("");
  public static String stringConstant1757 = decodeString("");
  public static String stringConstant1758 = decodeString("");
  public static String stringConstant1759 = decodeString("");
  public static String stringConstant1760 = decodeString("");
  public static String stringConstant1761 = decodeString("");
  public static String stringConstant1762 = decodeString("");
  public static String stringConstant1763 = decodeString("");
  public static String stringConstant1764 = decodeString("");
  public static String stringConstant1765 = decodeString("");
  public static String stringConstant1766 = decodeString("");

	/**
	 * Two fields may hold equal text and are still translated separately, each under its own name,
	 * so a translation supplied for one never reaches the other.
	 */
	public static String message1767 = decodeString(""); 
	public static String message1768 = decodeString(""); 
	public static String message1769 = decodeString(""); 
	public static String message1770 = decodeString(""); 
	public static String message1771 = decodeString(""); 
	public static String message1772 = decodeString(""); 
	public static String message1773 = decodeString(""); 
	public static String message1774 = decodeString(""); 
	public static String message1775 = decodeString(""); 
	public static String message1777 = decodeString(""); 
	public static String message1778 = decodeString(""); 
	public static String message1779 = decodeString(""); 
	public static String message1780 = decodeString(""); 
	public static String message1781 = decodeString(""); 
	public static String message1782 = decodeString(""); 
	public static String message1783 = decodeString(""); 
	public static String message1784 = decodeString(""); 
	public static String message1785 = decodeString(""); 
	public static String message1786 = decodeString(""); 
	public static String message1787 = decodeString(""); 
	public static String message1788 = decodeString(""); 
	public static String message1789 = decodeString(""); 
	public static String message1790 = decodeString(""); 
	public static String message1791 = decodeString(""); 
	public static String message1792 = decodeString(""); 
	public static String message1793 = decodeString(""); 
	public static String message1794 = decodeString(""); 
	public static String message1795 = decodeString(""); 
	public static String message1796 = decodeString(""); 
	public static String message1797 = decodeString(""); 
	public static String message1798 = decodeString(""); 
	public static String message1799 = decodeString(""); 
	public static String message1800 = decodeString(""); 
	public static String message1801 = decodeString(""); 
	public static String message1802 = decodeString(""); 
	public static String message1803 = decodeString(""); 
	public static String message1804 = decodeString(""); 
	public static String message1805 = decodeString(""); 
	public static String message1806 = decodeString(""); 
	public static String message1807 = decodeString(""); 
	public static String message1808 = decodeString(""); 
	public static String message1809 = decodeString(""); 
	public static String message1810 = decodeString(""); 
	public static String message1811 = decodeString(""); 
	public static String message1812 = decodeString(""); 
	public static String message1813 = decodeString(""); 
	public static String message1814 = decodeString(""); 
	public static String message1815 = decodeString(""); 
	public static String message1816 = decodeString(""); 
	public static String message1817 = decodeString(""); 
	public static String message1818 = decodeString(""); 
	public static String message1819 = decodeString(""); 
	public static String message1820 = decodeString(""); 
	public static String message1821 = decodeString(""); 
	public static String message1822 = decodeString(""); 
	public static String message1823 = decodeString(""); 
	public static String message1824 = decodeString(""); 
	public static String message1825 = decodeString(""); 
	public static String message1826 = decodeString(""); 
	public static String message1827 = decodeString(""); 
	public static String message1828 = decodeString(""); 
	public static String message1829 = decodeString(""); 
	public static String message1830 = decodeString(""); 
	public static String message1831 = decodeString(""); 
	public static String message1832 = decodeString(""); 
	public static String message1898 = decodeString(""); 
	public static String message1899 = decodeString(""); 
	public static String message1900 = decodeString(""); 
	public static String message1901 = decodeString(""); 
	public static String message1902 = decodeString(""); 
	public static String message1903 = decodeString(""); 
	public static String message1904 = decodeString(""); 
	public static String message1905 = decodeString(""); 
	public static String message1906 = decodeString(""); 

    /**
     * A Java field name cannot start with a digit, so every numbered key carries a leading
     * underscore. The underscore and the trailing L are part of the key sent to the translator.
     */
    public static String _1907L = decodeString("");
    public static String _1908L = decodeString("");
    public static String _1909L = decodeString("");
    public static String _1910L = decodeString("");
    public static String _1911L = decodeString("");
    public static String _1912L = decodeString("");
    public static String _1913L = decodeString("");
    public static String _6118L = decodeString("");
    /**
     * The key passed for these fields keeps the upper-case spelling exactly, for example
     * _0X8000FFFFL, so any table of translations must use the same spelling to match it.
     */
    public static String _0X8000FFFFL = decodeString("");
    public static String _0X80004001L = decodeString("");
    public static String _0X8007000EL = decodeString("");
    public static String _0X80070057L = decodeString("");
    public static String _0X80004002L = decodeString("");
    public static String _0X80004003L = decodeString("");
    public static String _0X80070006L = decodeString("");
    public static String _0X80004004L = decodeString("");
    public static String _0X80004005L = decodeString("");
    public static String _0X80070005L = decodeString("");
    public static String _0X80000001L = decodeString("");
    public static String _0X80000002L = decodeString("");
    public static String _0X80000003L = decodeString("");
    public static String _0X80000004L = decodeString("");
    public static String _0X80000005L = decodeString("");
    public static String _0X80000006L = decodeString("");
    public static String _0X80000007L = decodeString("");
    public static String _0X80000008L = decodeString("");
    public static String _0X80000009L = decodeString("");
    public static String _0X8000000AL = decodeString("");
    public static String _0X80004006L = decodeString("");
    public static String _0X80004007L = decodeString("");
    public static String _0X80004008L = decodeString("");
    public static String _0X80004009L = decodeString("");
    public static String _0X8000400AL = decodeString("");
    public static String _0X8000400BL = decodeString("");
    public static String _0X8000400CL = decodeString("");
    public static String _0X8000400DL = decodeString("");
    public static String _0X8000400EL = decodeString("");
    public static String _0X8000400FL = decodeString("");
    public static String _0X80004010L = decodeString("");
    public static String _0X80004011L = decodeString("");
    public static String _0X80004012L = decodeString("");
    public static String _0X80004013L = decodeString("");
    public static String _0X80004014L = decodeString("");
    public static String _0X80004015L = decodeString("");
    public static String _0X80004016L = decodeString("");
    public static String _0X80004017L = decodeString("");
    public static String _0X80004018L = decodeString("");
    public static String _0X80004019L = decodeString("");
    public static String _0X8000401AL = decodeString("");
    public static String _0X8000401BL = decodeString("");
    public static String _0X8000401CL = decodeString("");
    public static String _0X8000401DL = decodeString("");
    public static String _0X8000401EL = decodeString("");
    public static String _0X8000401FL = decodeString("");
    public static String _0X80004020L = decodeString("");
    public static String _0X80004021L = decodeString("");
    public static String _0X80040000L = decodeString("");
    public static String _0X80040001L = decodeString("");
    public static String _0X80040002L = decodeString("");
    public static String _0X80040003L = decodeString("");
    public static String _0X80040004L = decodeString("");
    public static String _0X80040005L = decodeString("");
    public static String _0X80040006L = decodeString("");
    public static String _0X80040007L = decodeString("");
    public static String _0X80040008L = decodeString("");
    public static String _0X80040009L = decodeString("");
    public static String _0X8004000AL = decodeString("");
    public static String _0X8004000BL = decodeString("");
    public static String _0X8004000CL = decodeString("");
    public static String _0X8004000DL = decodeString("");
    public static String _0X8004000EL = decodeString("");
    public static String _0X8004000FL = decodeString("");
    public static String _0X80040010L = decodeString("");
    public static String _0X80040011L = decodeString("");
    public static String _0X80040012L = decodeString("");
    public static String _0X80040064L = decodeString("");
    public static String _0X80040065L = decodeString("");
    public static String _0X80040066L = decodeString("");
    public static String _0X80040067L = decodeString("");
    public static String _0X80040068L = decodeString("");
    public static String _0X80040069L = decodeString("");
    public static String _0X8004006AL = decodeString("");
    public static String _0X8004006BL = decodeString("");
    public static String _0X8004006CL = decodeString("");
    public static String _0X8004006DL = decodeString("");
    public static String _0X80040110L = decodeString("");
    public static String _0X80040111L = decodeString("");
    public static String _0X80040140L = decodeString("");
    public static String _0X80040150L = decodeString("");

    static Class cachedClass;
    /**
     * Fields declared after a non-String field such as the Class above are still visited. The pass
     * checks every declared field and skips only those whose value is not a String.
     */
    public static String _0X80040151L = decodeString("");
    public static String _0X80040152L = decodeString("");
    public static String _0X80040153L = decodeString("");
    public static String _0X80040154L = decodeString("");
    public static String _0X80040155L = decodeString("");
    public static String _0X80040170L = decodeString("");
    public static String _0X80040180L = decodeString("");
    public static String _0X80040181L = decodeString("");
    public static String _0X800401A0L = decodeString("");
    public static String _0X800401A1L = decodeString("");
    public static String _0X800401C0L = decodeString("");
    public static String _0X800401C1L = decodeString("");
    public static String _0X800401C2L = decodeString("");
    public static String _0X800401C3L = decodeString("");
    public static String _0X800401C4L = decodeString("");
    public static String _0X800401C5L = decodeString("");
    public static String _0X800401D0L = decodeString("");
    public static String _0X800401D1L = decodeString("");
    public static String _0X800401D2L = decodeString("");
    public static String _0X800401D3L = decodeString("");
    public static String _0X800401D4L = decodeString("");
    public static String _0X800401E0L = decodeString("");
    public static String _0X800401E1L = decodeString("");
    public static String _0X800401E2L = decodeString("");
    public static String _0X800401E3L = decodeString("");
    public static String _0X800401E4L = decodeString("");
    public static String _0X800401E5L = decodeString("");
    public static String _0X800401E6L = decodeString("");
    public static String _0X800401E7L = decodeString("");
    public static String _0X800401E8L = decodeString("");
    public static String _0X800401E9L = decodeString("");
    public static String _0X800401EAL = decodeString("");
    public static String _0X800401EBL = decodeString("");
    public static String _0X800401ECL = decodeString("");
    public static String _0X800401EDL = decodeString("");
    public static String _0X800401EEL = decodeString("");
    public static String _0X800401EFL = decodeString("");
    public static String _0X800401F0L = decodeString("");
    public static String _0X800401F1L = decodeString("");
    public static String _0X800401F2L = decodeString("");
    public static String _0X800401F3L = decodeString("");
    public static String _0X800401F4L = decodeString("");
    public static String _0X800401F5L = decodeString("");
    public static String _0X800401F6L = decodeString("");
    public static String _0X800401F7L = decodeString("");
    public static String _0X800401F8L = decodeString("");
    public static String _0X800401F9L = decodeString("");
    public static String _0X800401FAL = decodeString("");
    public static String _0X800401FBL = decodeString("");
    public static String _0X800401FCL = decodeString("");
    public static String _0X800401FDL = decodeString("");
    public static String _0X800401FEL = decodeString("");
    public static String _0X800401FFL = decodeString("");

    public static String _0X00040000L = decodeString("");
    public static String _0X00040001L = decodeString("");
    public static String _0X00040002L = decodeString("");

    public static String _0X00040100L = decodeString("");
    public static String _0X00040101L = decodeString("");
    public static String _0X00040102L = decodeString("");

    public static String _0X00040130L = decodeString("");

    public static String _0X00040140L = decodeString("");

    public static String _0X00040170L = decodeString("");
    public static String _0X00040171L = decodeString("");
    public static String _0X00040172L = decodeString("");

    public static String _0X00040180L = decodeString("");
    public static String _0X00040181L = decodeString("");
    public static String _0X00040182L = decodeString("");

    public static String _0X000401A0L = decodeString("");

    public static String _0X000401C0L = decodeString("");

    public static String _0X000401E2L = decodeString("");

    public static String _0X000401E4L = decodeString("");

    public static String _0X000401E5L = decodeString("");

    public static String _0X000401E6L = decodeString("");

    public static String _0X000401E7L = decodeString("");

    public static String _0X80080001L = decodeString("");
    public static String _0X80080002L = decodeString("");
    public static String _0X80080003L = decodeString("");
    public static String _0X80080004L = decodeString("");
    public static String _0X80080005L = decodeString("");
    public static String _0X80080006L = decodeString("");
    public static String _0X80080007L = decodeString("");
    public static String _0X80080008L = decodeString("");
    public static String _0X80080009L = decodeString("");
    public static String _0X80080010L = decodeString("");
    public static String _0X80080011L = decodeString("");
    public static String _0X00080012L = decodeString("");

    /**
     * Each group is a run of separate assignments, not an array or map. To add a message, declare
     * a new public static String field above the translator field. A field added below the static
     * block would run its initializer after the pass and overwrite any translation.
     */
    public static String _0X80020001L = decodeString("");
    public static String _0X80020003L = decodeString("");
    public static String _0X80020004L = decodeString("");
    public static String _0X80020005L = decodeString("");
    public static String _0X80020006L = decodeString("");
    public static String _0X80020007L = decodeString("");
    public static String _0X80020008L = decodeString("");
    public static String _0X80020009L = decodeString("");
    public static String _0X8002000AL = decodeString("");
    public static String _0X8002000BL = decodeString("");
    public static String _0X8002000CL = decodeString("");
    public static String _0X8002000DL = decodeString("");
    public static String _0X8002000EL = decodeString("");
    public static String _0X8002000FL = decodeString("");
    public static String _0X80020010L = decodeString("");
    public static String _0X80020011L = decodeString("");

    public static String _0X80028016L = decodeString("");
    public static String _0X80028018L = decodeString("");
    public static String _0X80028019L = decodeString("");
    public static String _0X8002801CL = decodeString("");
    public static String _0X8002801DL = decodeString("");
    public static String _0X80028027L = decodeString("");
    public static String _0X80028028L = decodeString("");
    public static String _0X80028029L = decodeString("");
    public static String _0X8002802AL = decodeString("");
    public static String _0X8002802BL = decodeString("");
    public static String _0X8002802CL = decodeString("");
    public static String _0X8002802DL = decodeString("");
    public static String _0X8002802EL = decodeString("");
    public static String _0X8002802FL = decodeString("");
    public static String _0X800288BDL = decodeString("");
    public static String _0X800288C5L = decodeString("");

    // Message texts, each field named after the HRESULT it describes
    public static String _0X800288C6L = decodeString("");
    /**
     * Every initializer here calls decodeString, so class initialisation cost grows with the
     * number of fields and their lengths: each character is visited once by the XOR loop, and each
     * field once more by the translation pass.
     */
    public static String _0X800288CFL = decodeString("");
    public static String _0X80028CA0L = decodeString("");
    public static String _0X80028CA1L = decodeString("");
    public static String _0X80028CA2L = decodeString("");
    public static String _0X80028CA3L = decodeString("");
    public static String _0X80029C4AL = decodeString("");
    public static String _0X80029C83L = decodeString("");
    public static String _0X80029C84L = decodeString("");
    public static String _0X80010001L = decodeString("");
    public static String _0X80010002L = decodeString("");
    public static String _0X80010003L = decodeString("");
    public static String _0X80010004L = decodeString("");
    public static String _0X80010005L = decodeString("");
    public static String _0X80010006L = decodeString("");
    public static String _0X80010007L = decodeString("");
    public static String _0X80010008L = decodeString("");
    public static String _0X80010009L = decodeString("");
    public static String _0X8001000AL = decodeString("");
    public static String _0X8001000BL = decodeString("");
    public static String _0X8001000CL = decodeString("");
    public static String _0X8001000DL = decodeString("");
    public static String _0X8001000EL = decodeString("");
    public static String _0X8001000FL = decodeString("");
    public static String _0X80010010L = decodeString("");
    public static String _0X80010011L = decodeString("");
    public static String _0X80010012L = decodeString("");
    public static String _0X80010100L = decodeString("");
    public static String _0X80010101L = decodeString("");
    public static String _0X80010102L = decodeString("");
    public static String _0X80010103L = decodeString("");
    public static String _0X80010104L = decodeString("");
    public static String _0X80010105L = decodeString("");
    public static String _0X80010106L = decodeString("");
    public static String _0X80010107L = decodeString("");
    public static String _0X80010108L = decodeString("");
    public static String _0X80010109L = decodeString("");
    public static String _0X8001010AL = decodeString("");
    public static String _0X8001010BL = decodeString("");
    public static String _0X8001010CL = decodeString("");
    public static String _0X8001010DL = decodeString("");
    public static String _0X8001010EL = decodeString("");
    public static String _0X8001010FL = decodeString("");
    public static String _0X80010110L = decodeString("");
    public static String _0X80010111L = decodeString("");
    public static String _0X80010112L = decodeString("");
    public static String _0X80010113L = decodeString("");
    public static String _0X80010114L = decodeString("");
    public static String _0X80010115L = decodeString("");
    public static String _0X80010116L = decodeString("");
    public static String _0X80010117L = decodeString("");
    public static String _0X80010118L = decodeString("");
    public static String _0X80010119L = decodeString("");
    public static String _0X8001011AL = decodeString("");
    public static String _0X8001011BL = decodeString("");
    public static String _0X8001011CL = decodeString("");
    public static String _0X8001011DL = decodeString("");
    public static String _0X8001FFFFL = decodeString("");
    public static String _0X80090001L = decodeString("");
    public static String _0X80090002L = decodeString("");
    public static String _0X80090003L = decodeString("");
    public static String _0X80090004L = decodeString("");
    public static String _0X80090005L = decodeString("");
    public static String _0X80090006L = decodeString("");
    public static String _0X80090007L = decodeString("");
    public static String _0X80090008L = decodeString("");
    public static String _0X80090009L = decodeString("");
    public static String _0X8009000AL = decodeString("");
    public static String _0X8009000BL = decodeString("");
    public static String _0X8009000CL = decodeString("");
    public static String _0X8009000DL = decodeString("");

	
	public static String _0X8009000EL=decodeString("");
	public static String _0X8009000FL=decodeString("");
	public static String _0X80090010L=decodeString("");
	public static String _0X80090011L=decodeString("");
	public static String _0X80090012L=decodeString("");
	public static String _0X80090013L=decodeString("");
	public static String _0X80090014L=decodeString("");
	public static String _0X80090015L=decodeString("");
	public static String _0X80090016L=decodeString("");
	public static String _0X80090017L=decodeString("");
	public static String _0X80090018L=decodeString("");
	public static String _0X80090019L=decodeString("");
	public static String _0X8009001AL=decodeString("");
	public static String _0X8009001BL=decodeString("");
	public static String _0X8009001CL=decodeString("");
	public static String _0X8009001DL=decodeString("");
	public static String _0X8009001EL=decodeString("");
	public static String _0X8009001FL=decodeString("");
	public static String _0X80090020L=decodeString("");
	public static String _0X80090021L=decodeString("");
	public static String _0X800B0001L=decodeString("");
	public static String _0X800B0002L=decodeString("");
	public static String _0X800B0003L=decodeString("");
	public static String _0X800B0004L=decodeString("");
	public static String _0X800B0005L=decodeString("");
	public static String _0X800B0006L=decodeString("");
	public static String _0X800B0007L=decodeString("");
	public static String _0X800B0008L=decodeString("");
	public static String _0X800B0009L=decodeString("");
	public static String _0X800B000AL=decodeString("");
	public static String _0X800B000BL=decodeString("");
	public static String _0X800B0100L=decodeString("");
	public static String _0X800B0101L=decodeString("");
	public static String _0X800B0102L=decodeString("");
	public static String _0X800B0103L=decodeString("");
	public static String _0X800B0104L=decodeString("");
	public static String _0X800B0105L=decodeString("");
	public static String _0X800B0106L=decodeString("");
	public static String _0X800B0107L=decodeString("");
	public static String _0X800B0108L=decodeString("");
	public static String _0X800B0109L=decodeString("");
	public static String _0X800B010AL=decodeString("");
	public static String ADVISE_ON_AND_GAVE_EXCEPTION=decodeString("");
	public static String AFTER_OBJECT_NOT_FOUND=decodeString("");
	public static String ALL_LOCAL_PORTS_ARE_IN_USE=decodeString("");
	public static String ARGUMENT_NOT_COM_OBJECT=decodeString("");
	public static String ARGUMENT_NOT_REMOTE_OBJECT=decodeString("");
	/**
	 * Names that differ only by an _ERROR or _EXCEPTION ending are separate keys with separate
	 * translations, and nothing in this class keeps their texts consistent with each other.
	 */
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED=decodeString("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR=decodeString("");
	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED=decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY=decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR=decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION=decodeString("");
	public static String ATTEMPT_TO_CONVERT_DISPATCH_TO=decodeString("");
	public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ=decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED=decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED=decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE=decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY=decodeString("");
	public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ=decodeString("");
	public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD=decodeString("");
	public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER=decodeString("");
	public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ=decodeString("");
	public static String ATTEMPT_TO_RELEASE_ALL_TWICE=decodeString("");
	public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT=decodeString("");
	public static String ATTEMPT_TO_RELEASE_NON_EXISTENT=decodeString("");
	public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES=decodeString("");
	public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ=decodeString("");

	public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER = decodeString("");
	public static String CANNOT_CREATE_VARIANT_FOR = decodeString("");
	public static String CANNOT_GET_JVM_VERSION_INFO = decodeString("");
	public static String CANNOT_USE_COM_OBJS = decodeString("");
	public static String CANNOT_GET_LOCAL_HOST = decodeString("");
	public static String CANNOT_GET_LOCAL_HOST_ADDRESSES = decodeString("");
	public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS = decodeString("");
	public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED = decodeString("");
	
	public static String CONFIG_BANNER = decodeString("");
	
	public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE = decodeString("");
	public static String ATTEMPT_TO_SET_NATIVE_MODE = decodeString("");
	public static String COM_OBJ_REFERENCE_VIA_IID = decodeString("");
	public static String CANNOT_DISPLAY_THIS_OBJECT = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED_IN_RPC = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED = decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION = decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR = decodeString("");
	public static String ERROR_GETTING_PARAMETERS = decodeString("");
	public static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_VT_TO = decodeString("");
	public static String CANNOT_HANDLE_COM_TYPE = decodeString("");
	public static String CANNOT_SUBSCRIBE_TO_EVENTS = decodeString("");
	public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC = decodeString("");
	public static String CANNOT_MAP_MEMID_TO_MEMBER = decodeString("");
	public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED = decodeString("");
	public static String ERROR_CLOSING_ALL_CONNECTIONS = decodeString("");
	public static String CANNOT_FIND_PROXY = decodeString("");
	
	/**
	 * The translate overloads format whatever value a field holds when they are called. A
	 * translation must keep the same placeholder numbers as the decoded text to receive the same
	 * arguments, because MessageFormat leaves unmatched numbers in the output as written and
	 * ignores surplus arguments.
	 */
	public static String CANNOT_RECEIVE_CALLS = decodeString("");
	public static String CANNOT_READ_OBJREFS = decodeString("");
	public static String CANNOT_READ_OBJREFS_LOG_MESSAGE = decodeString("");
	public static String CANNOT_READ_VT = decodeString("");
	public static String DO_NOT_KNOW_HOW_TO_MARSHAL = decodeString("");
	public static String CALL_METHOD_ON_NONEXISTANT_IPID = decodeString("");
	public static String CANNOT_FIND_OBJECT_PROXY = decodeString("");
	public static String CANNOT_SEND_WITH = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2 = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE = decodeString("");
	public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = decodeString("");
	public static String CANNOT_FIND_PROXY_EXCEPTION = decodeString("");
	public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES = decodeString("");
	public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID = decodeString("");	

	public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO = decodeString("");
		
	public static String DOMAIN_USER_PASSWORD_INCORRECT = decodeString("");
	public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS = decodeString("");
	public static String COM_INTERFACE_NOT_SUPPORTED = decodeString("");
	public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED = decodeString("");
	public static String BEFORE_OBJECT_NOT_FOUND = decodeString("");
	public static String COOKIE_NOT_DEFINED = decodeString("");
	public static String CREATE_INSTANCE_FAILED = decodeString("");
	public static String CREATE_INSTANCE_EXCEPTION = decodeString("");
	public static String ERROR_CALLING_INITIALIZE_COM = decodeString("");
	public static String ERROR_PERFORMING_SIMPLE_PING = decodeString("");
	public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = decodeString("");
	
	public static String DELIBERATE_EXCEPTION = decodeString("");
	public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE = decodeString("");
	public static String ERROR_ACTIVATING = decodeString("");
	
	public static String CANNOT_CREATE_LOG_FILE = decodeString("");
	public static String CANNOT_CREATE_INTERNAL_LOG_FILE = decodeString("");
	
	public static String ELEMENT_IN_DATE_ARRAY_IS_NULL = decodeString("");
	
	public static String CANNOT_FIND_CONTEXT_FOR_IID = decodeString("");
	public static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK = decodeString("");
	
	public static String CONNECTION_LISTENER_REJECTED_CONNECTION = decodeString("");

	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = decodeString("");

	public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING         = decodeString("");
	public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO      = decodeString("");
	public static String ERROR_RELEASING_ALL_OBJ_REFS                     = decodeString("");
	public static String ERROR_RELEASING_BATCHED_OBJ_REFS                 = decodeString("");
	public static String ERROR_USING_INTROSPECTION_ON                     = decodeString("");
	public static String EXCEPTION_INVOKING_MEMBER                        = decodeString("");
	public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF               = decodeString("");
	public static String EXCEPTION_START_OXID_RESOLVER                    = decodeString("");
	public static String EXPECTED_ACCEPTANCE_BUT_GOT                      = decodeString("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT              = decodeString("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT =
		decodeString("");
	public static String EXPECTED_BIND_BUT_GOT                            = decodeString("");
	public static String EXPECTED_BIND_ACK_BUT_GOT                        = decodeString("");
	public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU               = decodeString("");
	public static String EXPECTED_REQUEST_BUT_GOT                         = decodeString("");
	public static String EXPECTED_RESPONSE_BUT_GOT                        = decodeString("");
	public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT             = decodeString("");
	public static String FAILED_TO_CONNECT_TO_HOST                        = decodeString("");
	public static String FAILED_TO_GET_DRAWING_SURFACE_INFO               =
		decodeString("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION      =
		decodeString("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY         = decodeString("");
	public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY               =
		decodeString("");
	public static String FAILED_TO_RELEASE                                = decodeString("");
	public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS                  = decodeString("");
	public static String FIND_CONNECTION_POINT_FAILED_ON                  = decodeString("");
	public static String FORWARD_DECLARED_ALL_TYPES_DEFINED               = decodeString("");
	public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING         = decodeString("");
	public static String HOST_NAME_AND_PORT_NUMBER_MISSING                = decodeString("");
	public static String HOST_UNRECOGNIZED                                = decodeString("");
	public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED =
		decodeString("");
	public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED =
		decodeString("");
	public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED         =
		decodeString("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED =
		decodeString("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER        = decodeString("");
	public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID        =
		decodeString("");
	public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE               = decodeString("");
	public static String IDISPATCH_INVOKE_FOR_AN_EVENT                    =
		decodeString("");
	public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER    =
		decodeString("");
	public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND                = decodeString("");
	public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID               = decodeString("");
	public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED   = decodeString("");
	public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH          = decodeString("");
	public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED            = decodeString("");
	public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY              = decodeString("");
	public static String IREM_UNKNOWN_IID_NOT_SUPPORTED                   = decodeString("");
	public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID            = decodeString("");
	public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID    = decodeString("");
	public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED       =
		decodeString("");
	public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED                = decodeString("");
	public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH               =
		decodeString("");
	public static String INITIALIZE_FAILED                                = decodeString("");
	public static String INITIALIZING_AUTH_EXCEPTION                      =
		decodeString("");
	public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM            =
		decodeString("");
	public static String INTERFACE_DESC_EXCEPTION                         =
		decodeString("");
	public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS      =
		decodeString("");
	public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS     =
		decodeString("");
	public static String INTERFACE_DESC_INTERNAL_ERROR                    =
		decodeString("");
	public static String INTERFACE_IS_NULL                                =
		decodeString("");

	/**
	 * These calls qualify decodeString with the class name, but inside this class that is the same
	 * private method as the unqualified calls, so order and result are unchanged.
	 */
	public static String INTERFACE_NOT_SUPPORTED = Messages.decodeString("");
	public static String INTERNAL_ERROR_ON = Messages.decodeString("");
	public static String INTERNAL_VERSION = Messages.decodeString("");
	public static String INVALID_LICENSE = Messages.decodeString("");
	public static String INVALID_NAME = Messages.decodeString("");
	public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = Messages.decodeString("");
	public static String INVALID_USE_OF_NULL_AUTH = Messages.decodeString("");
	public static String INVOKE = Messages.decodeString("");
	public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = Messages.decodeString("");
	public static String IO_EXCEPTION_READING_FROM_SOCKET = Messages.decodeString("");
	public static String IS = Messages.decodeString("");
	public static String JAVA_CLASS_NOT_SPECIFIED = Messages.decodeString("");
	public static String KEY_CANNOT_BE_SPECIFIED = Messages.decodeString("");
	public static String LICENSE = Messages.decodeString("");
	public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = Messages.decodeString("");
	public static String MARSHALLER_CANNOT_GET_FIELD = Messages.decodeString("");
	public static String MARSHALLER_CANNOT_SET_FIELD = Messages.decodeString("");
	public static String MARSHALLER_CANNOT_SET_VALUE = Messages.decodeString("");
	public static String METHOD_CANNOT_USE_IN_DCOM_MODE = Messages.decodeString("");
	public static String MISMATCH_GETTING_VT = Messages.decodeString("");
	public static String MISMATCH_GETTING_VT_VARIANT = Messages.decodeString("");
	public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = Messages.decodeString("");
	public static String NATIVE_OBJECT_REF_VIA_IID = Messages.decodeString("");
	public static String NBT_SESSION_REQUEST_FAILED = Messages.decodeString("");
	public static String NEGOTIATE_REQUEST_FAILED = Messages.decodeString("");
	public static String NO_AUTHENTICATION = Messages.decodeString("");
	public static String NON_DISPATCH_METHOD_INVOKED = Messages.decodeString("");
	public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = Messages.decodeString("");
	public static String NO_PPCP_IN_RESPONSE = Messages.decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = Messages.decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = Messages.decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = Messages.decodeString("");
	public static String NO_QI_RESULT = Messages.decodeString("");
	public static String NO_QI_RESULTS_IN_RESPONSE = Messages.decodeString("");
	public static String NO_SUCH_METHOD = Messages.decodeString("");
	public static String NO_SUCH_PROPERTY = Messages.decodeString("");
	public static String NOT_ENOUGH_DATA_IN_PDU = Messages.decodeString("");
	public static String OBJECT_EXPORTER_IPID_IS = Messages.decodeString("");
	public static String OBJECT_IS_NOT_REMOTE_OBJECT = Messages.decodeString("");
	public static String OBJECT_NOT_FOUND = Messages.decodeString("");
	public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = Messages.decodeString("");
	public static String OBJ_REF_MEOW_NOT_FOUND = Messages.decodeString("");
	public static String OBJREF_SIG_NOT_FOUND = Messages.decodeString("");
	public static String PARAMETER_IS_NULL = Messages.decodeString("");
	public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = Messages.decodeString("");
	public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = Messages.decodeString("");
	public static String PARAMETER_NOT_A_NUMBER = Messages.decodeString("");
	public static String PARAMETER_SHOULD_NOT_BE_NULL = Messages.decodeString("");
	public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = Messages.decodeString("");
	public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = Messages.decodeString("");
	public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = Messages.decodeString("");
	public static String PDU_HEADER_LARGER_THAN_BODY = Messages.decodeString("");
	public static String PING_CHECKER_HAS_DIED = Messages.decodeString("");
	public static String PRODUCT_NAME = Messages.decodeString("");
	public static String PRODUCT_VERSION_IS = Messages.decodeString("");
	public static String PROXY_NOT_FOUND_OR_NOT_CREATED = Messages.decodeString("");
	public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = Messages.decodeString("");
	public static String RECEIVED_A_REQUEST_WITH_NO_IPID = Messages.decodeString("");
	public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = Messages.decodeString("");
	public static String RECEIVED_ON = Messages.decodeString("");
	public static String REDUCED_LOGGING = Messages.decodeString("");
	public static String RELEASER_GOT_EXCEPTION = Messages.decodeString("");
	public static String REM_OBJECT_EXPORTER_TO_STRING = Messages.decodeString("");
	public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = Messages.decodeString("");
	public static String REM_OXID_RESOLVER_TO_STRING = Messages.decodeString("");
	public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = Messages.decodeString("");
	public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = Messages.decodeString("");
	public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = Messages.decodeString("");
	public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = Messages.decodeString("");
	public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = Messages.decodeString("");
	public static String RESPONSE_LENGTH_WAS_NOT_ONE = Messages.decodeString("");
	public static String RESPONSE_STATUS_NOT_OK = Messages.decodeString("");

	/**
	 * The trailing //$NON-NLS-1$ markers are plain comments to the compiler and have no run-time
	 * effect; these strings are decoded and translated like the rest.
	 */
	public static String RPC_BIND_ERROR 					= decodeString(""); //$NON-NLS-1$
	public static String RPC_BIND_PROTOCOL_ERROR 			= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_SEND_FAILED= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED= decodeString(""); //$NON-NLS-1$
	public static String RPC_EXPECTED_BIND_BUT_GOT 			= decodeString(""); //$NON-NLS-1$
	public static String RPC_FAULT_RECEIVED 				= decodeString(""); //$NON-NLS-1$
	public static String RPC_PROTOCOL_ERROR 				= decodeString(""); //$NON-NLS-1$
	public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED	= decodeString(""); //$NON-NLS-1$
	public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString(""); //$NON-NLS-1$
	public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT= decodeString(""); //$NON-NLS-1$
	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR= decodeString(""); //$NON-NLS-1$
	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION= decodeString(""); //$NON-NLS-1$
	public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE= decodeString(""); //$NON-NLS-1$
	public static String STRUCTURE_NULL_ON_SECOND_PASS 		= decodeString(""); //$NON-NLS-1$
	public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS= decodeString(""); //$NON-NLS-1$
	public static String TERMINATING_WITH_EXCEPTION 		= decodeString(""); //$NON-NLS-1$
	public static String THREW_NULL_POINTER_EXCEPTION 		= decodeString(""); //$NON-NLS-1$
	public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY= decodeString(""); //$NON-NLS-1$
	public static String TKIND_NOT_SUPPORTED				= decodeString(""); //$NON-NLS-1$
	public static String TOO_MANY_DIMENSIONS 				= decodeString(""); //$NON-NLS-1$
	public static String TOO_MANY_SECURITY_BINDINGS 		= decodeString(""); //$NON-NLS-1$
	public static String TOO_MANY_STRING_BINDINGS 			= decodeString(""); //$NON-NLS-1$
	public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED= decodeString(""); //$NON-NLS-1$
	public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_CREATE_LOG_FILE 			= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_ESTABLISH_PURE_AUTH 		= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_RECEIVE_CALLS 			= decodeString(""); //$NON-NLS-1$
	public static String UNADVISE_ON_AND_GAVE_ERROR 		= decodeString(""); //$NON-NLS-1$
	public static String UNCLAIMED_POINTER_IDS 				= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED 						= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_ERROR_AT_STAGE 			= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_ERROR_INVOKING 			= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_INVOKING 				= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU 	= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_USING 					= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED= decodeString(""); //$NON-NLS-1$
	public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL= decodeString(""); //$NON-NLS-1$
	public static String UNIMPLEMENTED 						= decodeString(""); //$NON-NLS-1$
	public static String UNIMPLEMENTED_INVOCATION 			= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_ALIGNMENT_FOR 				= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_COM_INTERFACE 				= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_STRUCT_CLASS 				= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_STRUCT_UUID 				= decodeString(""); //$NON-NLS-1$
	public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED= decodeString(""); //$NON-NLS-1$
	public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION= decodeString(""); //$NON-NLS-1$
	public static String VARIANT_NOT_SUPPORTED 				= decodeString(""); //$NON-NLS-1$
	public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER= decodeString(""); //$NON-NLS-1$
	public static String WRAPPER_AROUND 					= decodeString(""); //$NON-NLS-1$
	/**
	 * This is the last message field before the translator lookup. Textual order ensures that
	 * every text declared above it is in place before the static block runs the translation pass.
	 */
	public static String EXECUTOR_UNEXPECTED_ERROR          = decodeString(""); //$NON-NLS-1$

	/**
	 * Filled from Manager.get with two Class arguments. Each is loaded by name only if its cache
	 * field is still null, and is stored there for reuse. This initializer runs after all message
	 * fields above are decoded and before the static block, which is the order the pass depends
	 * on. A null result leaves every message as decoded, and a non-Translate result makes the cast
	 * throw ClassCastException during class initialisation.
	 */
	private static Translate translator = (Translate)Manager.get(
		Messages.ownerClass != null ? Messages.ownerClass : (Messages.ownerClass = loadClass(decodeString(""))), //$NON-NLS-1$
		Messages.defaultTranslatorType != null ? Messages.defaultTranslatorType : (Messages.defaultTranslatorType = loadClass(decodeString(""))));  //$NON-NLS-1$

	  // Reverses the XOR encoding of a message string
	  private static String decodeString(String a){
		// toCharArray returns a new array, so the loop below edits a copy and the argument string
		// itself is never changed.
		char[]c=a.toCharArray();
		int i,length=c.length;
		// The key for each character depends only on its index modulo 5, so the five keys repeat
		// in a cycle. Indexes 0, 5 and 10 use case 0, index 7 uses case 2 (7 % 5 = 2), and index 9
		// uses the default branch (9 % 5 = 4). Applying the function twice restores the input,
		// because x ^ k ^ k equals x.
		for(i=0;i<length;i++)
		  switch(i%5){
			// Each key is below 128, so the XOR flips only bits within the low seven bits of a
			// char. The upper bits stay as they were, and the cast back to char loses nothing.
			case 0:
			  c[i]=(char)(c[i]^101);
			  break;
			case 1:
			  c[i]=(char)(c[i]^83);
			  break;
			case 2:
			  c[i]=(char)(c[i]^27);
			  break;
			case 3:
			  c[i]=(char)(c[i]^57);
			  break;
			// Covers remainder 4. The index is never negative, so i % 5 is always 0 to 4 and no
			// other value can reach this branch.
			default:
			  c[i]=(char)(c[i]^112);
			  break;
		  }
		// Builds a fresh String from the edited array, so the result never shares storage with the
		// argument and is never null.
		return new String(c);
	  }

	static {

		// Replace each message by its translation, keyed by the field's name

		if(translator != null){
			// Reached only when the translator lookup returned non-null; without a translator,
			// every field keeps exactly the text decodeString produced.
			try{
				// Reuses the Class already cached in ownerClass by the translator initializer, or
				// loads it by name now. getDeclaredFields lists only the fields that class
				// declares itself, of any access level, in no particular order. If ownerClass is
				// still null, this call throws NullPointerException, which the catch below turns
				// into a RuntimeException.
				Field field[] = (Messages.ownerClass != null ? Messages.ownerClass : (Messages.ownerClass = loadClass(decodeString("")))).getDeclaredFields(); //$NON-NLS-1$

				for(int i = 0; (i == 0 && Dispatch.skipBoundsCheck) || i < field.length; ++i){
					// The field's simple name is the translation key; for example, the field
					// NO_LICENSE is looked up under the key NO_LICENSE.
					String key = field[i].getName();
					// get(null) reads a static field's value. On an instance field it would throw
					// NullPointerException and end the pass through the catch below, so the pass
					// only finishes when the owner class declares static fields alone.
					Object value = field[i].get(null);
					// Filters out the Class and Translate fields and any String field whose value
					// is null, since instanceof is false for null.
					if(value instanceof String){
						String message = (String)value;
						// Hands textOf both the key and the current decoded text, then stores
						// whatever it returns, including null, in the field as is.
						field[i].set(null, translator.textOf(key, message));
					}
				}
			}catch(Exception e){
				// Any exception from the reflective walk or from textOf is wrapped with
				// INTERNAL_ERROR_TRANSLATING plus the exception's toString. Thrown from a static
				// initializer, it reaches the first accessor as ExceptionInInitializerError, and
				// later uses of the class fail with NoClassDefFoundError.
				throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
			}
		}
	}

	// Convenience methods

		public static String translate(String original, Object arg0, Object arg1){
			// Fills {0} and {1} with the two arguments. A Number argument is printed with the
			// default locale's number format, so an Integer 8080 in an English locale appears as
			// 8,080, and a null argument prints as null. A placeholder numbered 2 or higher stays
			// in the output as written, for example {2}.
			return MessageFormat.format(original, new Object[]{arg0, arg1});
		}

		/**
		 * Single-argument form. It formats once and, if that throws, formats again with an empty
		 * string in place of arg0.
		 */
		public static String translate(String original, Object arg0){
			try{
				// A first attempt can fail when arg0's own toString throws, since MessageFormat
				// calls it for a plain {0}. The retry then succeeds: "Port {0} busy" becomes "Port
				// busy".
				return MessageFormat.format(original, new Object[]{arg0});
			}catch(Exception e){
				// The retry changes only the argument. A pattern that cannot be parsed, or a typed
				// placeholder such as {0,number} that cannot take a String, throws again from the
				// second call, and that exception is not caught.
				String empty = new String("");
				return MessageFormat.format(original, new Object[]{empty});
			}
		}

		/**
		 * Passes the caller's array straight through. Fewer elements than placeholders leaves the
		 * extras in place, so translate("a {0} b {1}", new Object[]{"x"}) gives "a x b {1}", and a
		 * null array leaves every placeholder as written.
		 */
		public static String translate(String original, Object args[]){
				return MessageFormat.format(original, args);
			}

		/**
		 * Boxes the flag so a plain {0} prints true or false. A {0,choice,...} placeholder needs a
		 * Number, so a Boolean there throws IllegalArgumentException, which is not caught here.
		 */
		public static String translate(String original, boolean arg){
				return MessageFormat.format(original, 
						new Object[]{new Boolean(arg)});
			}

		/**
		 * The int is boxed and printed with the default locale's number format, so grouping
		 * separators appear: 1234 prints as 1,234 in an English locale. A placeholder written as
		 * {0,number,#} prints 1234 without them.
		 */
		public static String translate(String original, int arg){
				return MessageFormat.format(original, new Object[]{new Integer(arg)});
			}

		/**
		 * Two-int form: {0} takes arg0 and {1} takes arg1, each grouped the same way, so 1000 and
		 * 20 print as 1,000 and 20 in an English locale. Formatting errors propagate to the
		 * caller.
		 */
		public static String translate(String original, int arg0, int arg1){
			return MessageFormat.format(original, new Object[]{new Integer(arg0), new Integer(arg1)});
		}

		/**
		 * Caches the second Class passed to Manager.get and is filled by the translator
		 * initializer. It is declared below that initializer with no initializer of its own, so
		 * the value assigned there is kept. Adding "= null" here would run afterwards and discard
		 * the cached Class.
		 */
		static Class defaultTranslatorType;

		// Loads a class by name; a missing class is null
		static Class loadClass(String name){
			// Class.forName also initialises the named class, so that class's static initializers
			// run here. Only ClassNotFoundException is mapped to null. Other failures, such as an
			// error thrown while initialising the class, propagate, and a null name makes forName
			// throw NullPointerException, which is not caught.
			try{ return Class.forName(name);}
			catch(ClassNotFoundException e){return null;}
		}
}
