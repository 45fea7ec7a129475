/*
 * Holds the library's message and version texts as public static strings, each set by a decode
 * call while the class initializes. Initialization runs strictly top to bottom. The message fields
 * are filled first. Then translator is obtained from Manager.get, using two classes loaded by
 * decoded names. Last, when a translator exists, the static block walks the declared fields of the
 * class held in resourceClass and replaces each String value with translator.textOf(name, current
 * value). The translate overloads wrap MessageFormat.format so callers can fill placeholders in
 * these texts, and loadClass and decode are the helpers the initializers rely on.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;
import java.lang.reflect.Field;
import java.text.MessageFormat;

// Message and version texts, stored encoded and decoded when the class loads.
class ErrorMessages
{
    /**
     * Caches the Class that both the translator initializer and the static block reflect over. It
     * has no initializer, so it starts as null; the first initializer that needs it fills it
     * through loadClass, and the static block then reuses the cached value instead of loading the
     * class a second time.
     */
    static Class resourceClass;

    /**
     * First decoded text in the class. decode reads and writes no static state, so calling it this
     * early in static initialization works even though nothing else in the class has been set up
     * yet.
     */
    public static String ROOT_VERSION = decode("");

    /**
     * Unlike its neighbours, this text is a plain literal that never passes through decode. It is
     * still a non-final String field, so the static block's translation pass can overwrite it like
     * any other.
     */
    public static String SB_VERSION = "";

    /**
     * Built once from the two fields above, which textual initialization order guarantees are
     * already set; moving this line above either of them would concatenate the word null in that
     * one's place. Later reassignment of ROOT_VERSION or SB_VERSION, including by the translation
     * pass, does not rebuild this value.
     */
    public static String CONFIG_VERSION = ROOT_VERSION + " " + SB_VERSION;

    /**
     * From here on every field is public, static and non-final, and is initialized by decode.
     * Being non-final matters: the static block writes through Field.set, which throws
     * IllegalAccessException on a static final field, and that would surface as the
     * RuntimeException in its catch clause and abort class initialization.
     */
    public static String EXCEPTION_REJECTING_CALL = decode("");

    public static String OBJECT_EXPORT_BANNED = decode("");

    public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = decode("");

    public static String NO_SPI_SOCKET_MANAGER = decode("");

    public static String NO_SPI_DES = decode("");

    public static String NO_SPI_LICENSE = decode("");

    public static String NO_SPI_THREAD_MANAGER = decode("");

    public static String NO_LICENSE = decode("");

    public static String BAD_LICENSE = decode("");

    public static String EXPIRED_LICENSE = decode("");

    /**
     * Read inside the static block's catch clause to prefix the failure message, so its
     * declaration must stay above both the translator field and the static block for it to be set
     * when that clause runs.
     */
    public static String INTERNAL_ERROR_TRANSLATING = decode("");

    public static String RPC_LISTENER_STARTED = decode("");

    public static String REM_OR_TS = decode("");

    public static String LOGGER_THREAD_DESC = decode("");

    public static String NATIVE_INIT_THREAD_DESC = decode("");

    public static String PONG_THREAD_DESC = decode("");

    public static String CID_RH_THREAD_DESC = decode("");

    public static String RH_THREAD_DESC = decode("");

    /**
     * Names in this run are used exactly as written. When the class in resourceClass is this one,
     * the static block passes each field's name to translator.textOf as its key, so renaming a
     * field changes which translated text it receives.
     */
    public static String _5L = decode("");

    public static String _12L = decode("");

    public static String _14L = decode("");

    public static String _32L = decode("");

    public static String _33L = decode("");

    public static String _58L = decode("");

    public static String _59L = decode("");

    public static String _64L = decode("");

    public static String _65L = decode("");

    public static String _67L = decode("");

    public static String _68L = decode("");

    public static String _69L = decode("");

    public static String _70L = decode("");

    public static String _71L = decode("");

    public static String _86L = decode("");

    public static String _89L = decode("");

    public static String _100L = decode("");

    public static String _101L = decode("");

    public static String _102L = decode("");

    public static String _103L = decode("");

    public static String _109L = decode("");

    public static String _111L = decode("");

    public static String _230L = decode("");

    public static String _231L = decode("");

    public static String _232L = decode("");

    public static String _233L = decode("");

    public static String _234L = decode("");

    public static String _240L = decode("");

    public static String _995L = decode("");

    public static String _996L = decode("");

    public static String _997L = decode("");

    public static String _998L = decode("");

    public static String _1001L = decode("");

    public static String _1056L = decode("");

    public static String _1057L = decode("");

    public static String _1058L = decode("");

    public static String _1059L = decode("");

    public static String _1060L = decode("");

    public static String _1061L = decode("");

    public static String _1062L = decode("");

    public static String _1064L = decode("");

    public static String _1067L = decode("");

    public static String _1069L = decode("");

    public static String _1070L = decode("");

    public static String _1114L = decode("");

    public static String _1115L = decode("");

    public static String _1150L = decode("");

    public static String _1151L = decode("");

    public static String _1152L = decode("");

    public static String _1153L = decode("");

    public static String _1154L = decode("");

    public static String _2202L = decode("");

    public static String _2250L = decode("");

    public static String _2401L = decode("");
	public static String _2402L = decode("");

	public static String _2404L = decode("");

	public static String _1200L = decode("");

	public static String _1201L = decode("");

	public static String _1203L = decode("");

	public static String _1204L = decode("");

	public static String _1205L = decode("");

	public static String _1206L = decode("");

	public static String _1209L = decode("");

	public static String _1210L = decode("");

	public static String _1211L = decode("");

	public static String _1212L = decode("");

	public static String _1213L = decode("");

	public static String _1214L = decode("");

	public static String _1216L = decode("");

	public static String _1217L = decode("");

	public static String _1218L = decode("");

	public static String _1219L = decode("");

	public static String _1220L = decode("");

	public static String _1221L = decode("");

	public static String _1222L = decode("");

	public static String _1223L = decode("");

	public static String _1225L = decode("");

	public static String _1226L = decode("");

	public static String _1228L = decode("");

	public static String _1229L = decode("");

	public static String _1230L = decode("");

	public static String _1231L = decode("");

	public static String _1232L = decode("");

	public static String _1233L = decode("");

	public static String _1234L = decode("");

	public static String _1235L = decode("");

	public static String _1236L = decode("");

	public static String _1237L = decode("");

	public static String _1238L = decode("");

	public static String _1239L = decode("");

	public static String _1240L = decode("");

	public static String _1241L = decode("");

	public static String _1242L = decode("");

	public static String _1243L = decode("");

	public static String _1244L = decode("");

	public static String _1245L = decode("");

	public static String _1300L = decode("");

	public static String _1301L = decode("");

	public static String _1302L = decode("");

	public static String _1303L = decode("");

	public static String _1304L = decode("");

	public static String _1305L = decode("");

	public static String _1306L = decode("");

	public static String _1307L = decode("");

	public static String _1308L = decode("");

	public static String _1309L = decode("");

	public static String _1310L = decode("");

	public static String _1311L = decode("");

	public static String _1312L = decode("");

	public static String _1313L = decode("");

	public static String _1314L = decode("");

	public static String _1315L = decode("");

	public static String _1316L = decode("");

	public static String _1317L = decode("");

	public static String _1318L = decode("");

	public static String _1319L = decode("");

	public static String _1320L = decode("");

	public static String _1321L = decode("");

	public static String _1322L = decode("");

  /**
   * Several of these are declared without blank lines between them, but that is layout only. None
   * of these initializers reads another field, so their relative order has no effect on the values
   * they get.
   */
  public static String text1323 = decode("");
  public static String text1324 = decode("");
  public static String text1325 = decode("");
  public static String text1326 = decode("");
  public static String text1327 = decode("");
  public static String text1328 = decode("");
  public static String text1329 = decode("");
  public static String text1330 = decode("");
  public static String text1331 = decode("");
  public static String text1332 = decode("");
  public static String text1333 = decode("");
  public static String text1334 = decode("");
  public static String text1335 = decode("");
  public static String text1336 = decode("");
  public static String text1337 = decode("");
  public static String text1338 = decode("");
  public static String text1340 = decode("");
  public static String text1341 = decode("");
  public static String text1342 = decode("");
  public static String text1343 = decode("");
  public static String text1344 = decode("");
  public static String text1345 = decode("");
  public static String text1346 = decode("");
  public static String text1347 = decode("");
  public static String text1348 = decode("");
  public static String text1349 = decode("");
  public static String text1350 = decode("");
  public static String text1351 = decode("");
  public static String text1352 = decode("");
  public static String text1353 = decode("");
  public static String text1354 = decode("");
  public static String text1355 = decode("");
  public static String text1356 = decode("");
  public static String text1357 = decode("");
  public static String text1358 = decode("");
  public static String text1359 = decode("");
  public static String text1360 = decode("");
  public static String text1361 = decode("");
  public static String text1362 = decode("");
  public static String text1363 = decode("");
  public static String text1364 = decode("");
  public static String text1365 = decode("");
  public static String text1366 = decode("");
  public static String text1367 = decode("");
  public static String text1368 = decode("");
  public static String text1369 = decode("");
  public static String text1370 = decode("");
  public static String text1371 = decode("");
  public static String text1372 = decode("");
  public static String text1373 = decode("");
  public static String text1374 = decode("");
  public static String text1375 = decode("");
  public static String text1376 = decode("");
  public static String text1377 = decode("");
  public static String text1378 = decode("");
  public static String text1379 = decode("");
  public static String text1380 = decode("");
  public static String text1381 = decode("");
	/**
	 * A Class field with no initializer, so it holds null. When the reflected class is this one,
	 * the static block's instanceof String test passes over it, as it does for every field whose
	 * value is not a String.
	 */
	static Class cachedClass;
	// String constants
	public static String text1382 = decode("");
	/**
	 * Each decode call below runs once, during class initialization. It allocates a char array and
	 * a new String, so loading the class performs all of these decodes up front, and every later
	 * read is an ordinary field access.
	 */
	public static String text1383 = decode("");
	public static String text1384 = decode("");
	public static String text1385 = decode("");
	public static String text1386 = decode("");
	public static String text1387 = decode("");
	public static String text1388 = decode("");
	public static String text1389 = decode("");
	public static String text1390 = decode("");
	public static String text1391 = decode("");
	public static String text1392 = decode("");
	public static String text1393 = decode("");
	public static String text1394 = decode("");
	public static String text1395 = decode("");
	public static String text1459 = decode("");
	public static String text1460 = decode("");
	public static String text1700 = decode("");
	public static String text1701 = decode("");
	public static String text1702 = decode("");
	public static String text1703 = decode("");
	public static String text1704 = decode("");
	public static String text1705 = decode("");
	public static String text1706 = decode("");
	public static String text1707 = decode("");
	public static String text1708 = decode("");
	public static String text1709 = decode("");
	public static String text1710 = decode("");
	public static String text1711 = decode("");
	public static String text1712 = decode("");
	public static String text1713 = decode("");
	public static String text1714 = decode("");
	public static String text1715 = decode("");
	public static String text1716 = decode("");
	public static String text1717 = decode("");
	public static String text1718 = decode("");
	public static String text1719 = decode("");
	public static String text1720 = decode("");
	public static String text1721 = decode("");
	public static String text1722 = decode("");
	public static String text1723 = decode("");
	public static String text1724 = decode("");
	public static String text1725 = decode("");
	public static String text1726 = decode("");
	public static String text1727 = decode("");
	public static String text1728 = decode("");
	public static String text1730 = decode("");
	public static String text1732 = decode("");
	public static String text1733 = decode("");
	public static String text1734 = decode("");
	public static String text1735 = decode("");
	public static String text1736 = decode("");
	public static String text1737 = decode("");
	public static String text1739 = decode("");
	public static String text1740 = decode("");
	public static String text1741 = decode("");
	public static String text1742 = decode("");
	public static String text1743 = decode("");
	public static String text1744 = decode("");
	public static String text1745 = decode("");
	public static String text1746 = decode("");
	public static String text1747 = decode("");
	public static String text1748 = decode("");
	public static String text1749 = decode("");
	public static String text1750 = decode("");
	public static String text1751 = decode("");
	public static String text1752 = decode("");
	public static String text1753 = decode("");
	public static String text1754 = decode("");
	public static String text1755 = decode("");
	public static String text1756 = decode("");
	public static String text1757 = decode("");
	public static String text1758 = decode("");
	public static String text1759 = decode("");
	public static String text1760 = decode("");
	public static String text1761 = decode("");
	public static String text1762 = decode("");
	public static String text1763 = decode("");
	public static String text1764 = decode("");
	public static String text1765 = decode("");
	public static String text1766 = decode("");
	public static String text1767 = decode("");
	public static String text1768 = decode("");
	public static String text1769 = decode("");
	public static String text1770 = decode("");
	public static String text1771 = decode("");
    /**
     * The JVM runs a class's static initialization under a lock. So once initialization finishes,
     * every thread sees these fields as they stood when the static block completed, without
     * further synchronization.
     */
    public static String _6118L = decode("");
    public static String _0X8000FFFFL = decode("");
    public static String _0X80004001L = decode("");
    public static String _0X8007000EL = decode("");
    public static String _0X80070057L = decode("");
    public static String _0X80004002L = decode("");
    public static String _0X80004003L = decode("");
    public static String _0X80070006L = decode("");
    public static String _0X80004004L = decode("");
    public static String _0X80004005L = decode("");
    public static String _0X80070005L = decode("");
    public static String _0X80000001L = decode("");
    public static String _0X80000002L = decode("");
    public static String _0X80000003L = decode("");
    public static String _0X80000004L = decode("");
    public static String _0X80000005L = decode("");
    public static String _0X80000006L = decode("");
    public static String _0X80000007L = decode("");
    public static String _0X80000008L = decode("");
    public static String _0X80000009L = decode("");
    public static String _0X8000000AL = decode("");
    public static String _0X80004006L = decode("");
    public static String _0X80004007L = decode("");
    public static String _0X80004008L = decode("");
    public static String _0X80004009L = decode("");
    public static String _0X8000400AL = decode("");
    public static String _0X8000400BL = decode("");
    public static String _0X8000400CL = decode("");
    public static String _0X8000400DL = decode("");
    public static String _0X8000400EL = decode("");
    public static String _0X8000400FL = decode("");
    public static String _0X80004010L = decode("");
    public static String _0X80004011L = decode("");
    public static String _0X80004012L = decode("");
    public static String _0X80004013L = decode("");
    public static String _0X80004014L = decode("");
    public static String _0X80004015L = decode("");
    public static String _0X80004016L = decode("");
    public static String _0X80004017L = decode("");
    public static String _0X80004018L = decode("");
    public static String _0X80004019L = decode("");
    public static String _0X8000401AL = decode("");
    public static String _0X8000401BL = decode("");
    public static String _0X8000401CL = decode("");
    public static String _0X8000401DL = decode("");
    public static String _0X8000401EL = decode("");
    public static String _0X8000401FL = decode("");
    public static String _0X80004020L = decode("");
    public static String _0X80004021L = decode("");
    /**
     * Because these fields are public and non-final, any code in the program can reassign one at
     * runtime. Such a write is not synchronized with readers in other threads, and the translator
     * is not consulted again for the new value.
     */
    public static String _0X80040000L = decode("");
    public static String _0X80040001L = decode("");
    public static String _0X80040002L = decode("");
    public static String _0X80040003L = decode("");
    public static String _0X80040004L = decode("");
    public static String _0X80040005L = decode("");
    public static String _0X80040006L = decode("");
    public static String _0X80040007L = decode("");
    public static String _0X80040008L = decode("");
    public static String _0X80040009L = decode("");
    public static String _0X8004000AL = decode("");
    public static String _0X8004000BL = decode("");
    public static String _0X8004000CL = decode("");
    public static String _0X8004000DL = decode("");
    public static String _0X8004000EL = decode("");
    public static String _0X8004000FL = decode("");
    public static String _0X80040010L = decode("");
    public static String _0X80040011L = decode("");
    public static String _0X80040012L = decode("");
    public static String _0X80040064L = decode("");
    public static String _0X80040065L = decode("");
    public static String _0X80040066L = decode("");
    public static String _0X80040067L = decode("");
    public static String _0X80040068L = decode("");
    public static String _0X80040069L = decode("");
    public static String _0X8004006AL = decode("");
    public static String _0X8004006BL = decode("");
    public static String _0X8004006CL = decode("");
    public static String _0X8004006DL = decode("");
    public static String _0X80040110L = decode("");
    public static String _0X80040111L = decode("");
    public static String _0X80040140L = decode("");
    public static String _0X80040150L = decode("");
    public static String _0X80040151L = decode("");
    public static String _0X80040152L = decode("");
    public static String _0X80040153L = decode("");
    public static String _0X80040154L = decode("");
    public static String _0X80040155L = decode("");
    public static String _0X80040170L = decode("");
    public static String _0X80040180L = decode("");
    public static String _0X80040181L = decode("");
    public static String _0X800401A0L = decode("");
    public static String _0X800401A1L = decode("");
    public static String _0X800401C0L = decode("");
    public static String _0X800401C1L = decode("");

    // Error-message strings, one field per COM HRESULT code

	
	public static String _0X800401C2L = decode("");
	/**
	 * The static block iterates the result of getDeclaredFields, whose order the platform does not
	 * specify. That does not matter here, because each field is read and written on its own, and
	 * no field's new value depends on another field.
	 */
	public static String _0X800401C3L = decode("");
	public static String _0X800401C4L = decode("");
	public static String _0X800401C5L = decode("");
	public static String _0X800401D0L = decode("");
	public static String _0X800401D1L = decode("");
	public static String _0X800401D2L = decode("");
	public static String _0X800401D3L = decode("");
	public static String _0X800401D4L = decode("");
	public static String _0X800401E0L = decode("");
	public static String _0X800401E1L = decode("");
	public static String _0X800401E2L = decode("");
	public static String _0X800401E3L = decode("");
	public static String _0X800401E4L = decode("");
	public static String _0X800401E5L = decode("");
	public static String _0X800401E6L = decode("");
	public static String _0X800401E7L = decode("");
	public static String _0X800401E8L = decode("");
	public static String _0X800401E9L = decode("");
	public static String _0X800401EAL = decode("");
	public static String _0X800401EBL = decode("");
	public static String _0X800401ECL = decode("");
	public static String _0X800401EDL = decode("");
	public static String _0X800401EEL = decode("");
	public static String _0X800401EFL = decode("");
	public static String _0X800401F0L = decode("");
	public static String _0X800401F1L = decode("");
	public static String _0X800401F2L = decode("");
	public static String _0X800401F3L = decode("");
	public static String _0X800401F4L = decode("");
	public static String _0X800401F5L = decode("");
	public static String _0X800401F6L = decode("");
	public static String _0X800401F7L = decode("");
	public static String _0X800401F8L = decode("");
	public static String _0X800401F9L = decode("");
	public static String _0X800401FAL = decode("");
	public static String _0X800401FBL = decode("");
	public static String _0X800401FCL = decode("");
	public static String _0X800401FDL = decode("");
	public static String _0X800401FEL = decode("");
	public static String _0X800401FFL = decode("");
	/**
	 * Each call here builds its own String. Two fields whose literals match still hold distinct
	 * String objects, so code comparing these texts must use equals rather than ==.
	 */
	public static String _0X00040000L = decode("");
	public static String _0X00040001L = decode("");
	public static String _0X00040002L = decode("");
	public static String _0X00040100L = decode("");
	public static String _0X00040101L = decode("");
	public static String _0X00040102L = decode("");
	public static String _0X00040130L = decode("");
	public static String _0X00040140L = decode("");
	public static String _0X00040170L = decode("");
	public static String _0X00040171L = decode("");
	public static String _0X00040172L = decode("");
	public static String _0X00040180L = decode("");
	public static String _0X00040181L = decode("");
	public static String _0X00040182L = decode("");
	public static String _0X000401A0L = decode("");
	public static String _0X000401C0L = decode("");
	public static String _0X000401E2L = decode("");    
	public static String _0X000401E4L = decode("");
	public static String _0X000401E5L = decode("");
	public static String _0X000401E6L = decode("");
	public static String _0X000401E7L = decode("");
	/**
	 * decode keeps the length of its input. Each decoded text therefore has exactly as many
	 * characters as the literal given here; only the character values differ.
	 */
	public static String _0X80080001L = decode("");
	public static String _0X80080002L = decode("");
	public static String _0X80080003L = decode("");
	public static String _0X80080004L = decode("");
	public static String _0X80080005L = decode("");
	public static String _0X80080006L = decode("");
	public static String _0X80080007L = decode("");
	public static String _0X80080008L = decode("");
	public static String _0X80080009L = decode("");
	public static String _0X80080010L = decode("");
	public static String _0X80080011L = decode("");
	public static String _0X00080012L = decode("");
	/**
	 * The translate overloads treat these texts as MessageFormat patterns. A text meant for them
	 * must follow that syntax: a single apostrophe opens a quoted section, so a literal apostrophe
	 * has to be written as two.
	 */
	public static String _0X80020001L = decode("");
	public static String _0X80020003L = decode("");
	public static String _0X80020004L = decode("");
	public static String _0X80020005L = decode("");
	public static String _0X80020006L = decode("");
	public static String _0X80020007L = decode("");
	public static String _0X80020008L = decode("");
	public static String _0X80020009L = decode("");
	public static String _0X8002000AL = decode("");
	public static String _0X8002000BL = decode("");
	public static String _0X8002000CL = decode("");
	public static String _0X8002000DL = decode("");
	public static String _0X8002000EL = decode("");
	public static String _0X8002000FL = decode("");
	public static String _0X80020010L = decode("");
	public static String _0X80020011L = decode("");
	/**
	 * A placeholder such as {0} in one of these texts is filled only when the text goes through
	 * translate. Code that prints the field directly shows the braces unchanged.
	 */
	public static String _0X80028016L = decode("");
	public static String _0X80028018L = decode("");
	public static String _0X80028019L = decode("");
	public static String _0X8002801CL = decode("");
	public static String _0X8002801DL = decode("");
	public static String _0X80028027L = decode("");
	public static String _0X80028028L = decode("");
	public static String _0X80028029L = decode("");
	public static String _0X8002802AL = decode("");
	public static String _0X8002802BL = decode("");
	public static String _0X8002802CL = decode("");
	public static String _0X8002802DL = decode("");
	public static String _0X8002802EL = decode("");
	public static String _0X8002802FL = decode("");
	public static String _0X800288BDL = decode("");
	public static String _0X800288C5L = decode("");
	public static String _0X800288C6L = decode("");
	public static String _0X800288CFL = decode("");
	public static String _0X80028CA0L = decode("");
	public static String _0X80028CA1L = decode("");
	public static String _0X80028CA2L = decode("");
	public static String _0X80028CA3L = decode("");
	public static String _0X80029C4AL = decode("");
	public static String _0X80029C83L = decode("");
	public static String _0X80029C84L = decode("");

	/**
	 * decode throws NullPointerException if handed null, because it calls toCharArray on its
	 * argument. Any such failure in a field initializer aborts class initialization, and every
	 * later use of ErrorMessages then throws NoClassDefFoundError.
	 */
	public static String _0X80010001L = decode("");
	public static String _0X80010002L = decode("");
	public static String _0X80010003L = decode("");
	public static String _0X80010004L = decode("");
	public static String _0X80010005L = decode("");
	public static String _0X80010006L = decode("");
	public static String _0X80010007L = decode("");
	public static String _0X80010008L = decode("");
	public static String _0X80010009L = decode("");
	public static String _0X8001000AL = decode("");
	public static String _0X8001000BL = decode("");
	public static String _0X8001000CL = decode("");
	public static String _0X8001000DL = decode("");
	public static String _0X8001000EL = decode("");
	public static String _0X8001000FL = decode("");
	public static String _0X80010010L = decode("");
	public static String _0X80010011L = decode("");
	public static String _0X80010012L = decode("");
	public static String _0X80010100L = decode("");
	public static String _0X80010101L = decode("");
	public static String _0X80010102L = decode("");
	public static String _0X80010103L = decode("");
	public static String _0X80010104L = decode("");
	public static String _0X80010105L = decode("");
	public static String _0X80010106L = decode("");
	public static String _0X80010107L = decode("");
	public static String _0X80010108L = decode("");
	public static String _0X80010109L = decode("");
	public static String _0X8001010AL = decode("");
	public static String _0X8001010BL = decode("");
	public static String _0X8001010CL = decode("");
	public static String _0X8001010DL = decode("");
	public static String _0X8001010EL = decode("");
	public static String _0X8001010FL = decode("");
	public static String _0X80010110L = decode("");
	public static String _0X80010111L = decode("");
	public static String _0X80010112L = decode("");
	public static String _0X80010113L = decode("");
	public static String _0X80010114L = decode("");
	public static String _0X80010115L = decode("");
	public static String _0X80010116L = decode("");
	public static String _0X80010117L = decode("");
	public static String _0X80010118L = decode("");
	public static String _0X80010119L = decode("");
	public static String _0X8001011AL = decode("");
	public static String _0X8001011BL = decode("");
	public static String _0X8001011CL = decode("");
	public static String _0X8001011DL = decode("");
	public static String _0X8001FFFFL = decode("");
	/**
	 * Declaring another message works the same way as these: add a public static String
	 * initialized by decode anywhere above the static block, and it is decoded first and then
	 * offered to the translator under its own field name.
	 */
	public static String _0X80090001L = decode("");
	public static String _0X80090002L = decode("");
	public static String _0X80090003L = decode("");
	public static String _0X80090004L = decode("");
	public static String _0X80090005L = decode("");
	public static String _0X80090006L = decode("");
	public static String _0X80090007L = decode("");
	public static String _0X80090008L = decode("");
	public static String _0X80090009L = decode("");
	public static String _0X8009000AL = decode("");
	public static String _0X8009000BL = decode("");
	public static String _0X8009000CL = decode("");
	public static String _0X8009000DL = decode("");
	public static String _0X8009000EL = decode("");
	public static String _0X8009000FL = decode("");
	public static String _0X80090010L = decode("");
	public static String _0X80090011L = decode("");
	public static String _0X80090012L = decode("");
	public static String _0X80090013L = decode("");
	public static String _0X80090014L = decode("");
	public static String _0X80090015L = decode("");
	public static String _0X80090016L = decode("");
	public static String _0X80090017L = decode("");
	public static String _0X80090018L = decode("");
	public static String _0X80090019L = decode("");
	

	/**
	 * Formatting never changes these fields. Each translate overload builds a new String from the
	 * pattern it is given, so the stored text stays the same across any number of calls.
	 */
	public static String _0X8009001AL = decode("");
	public static String _0X8009001BL = decode("");
	public static String _0X8009001CL = decode("");
	public static String _0X8009001DL = decode("");
	public static String _0X8009001EL = decode("");
	public static String _0X8009001FL = decode("");
	public static String _0X80090020L = decode("");
	public static String _0X80090021L = decode("");

	/**
	 * MessageFormat treats each opening brace as the start of a placeholder. A text with an
	 * unmatched brace makes every translate overload throw IllegalArgumentException. The
	 * single-Object overload retries with the same pattern, so that retry throws as well.
	 */
	public static String _0X800B0001L = decode("");
	public static String _0X800B0002L = decode("");
	public static String _0X800B0003L = decode("");
	public static String _0X800B0004L = decode("");
	public static String _0X800B0005L = decode("");
	public static String _0X800B0006L = decode("");
	public static String _0X800B0007L = decode("");
	public static String _0X800B0008L = decode("");
	public static String _0X800B0009L = decode("");
	public static String _0X800B000AL = decode("");
	public static String _0X800B000BL = decode("");

	/**
	 * MessageFormat renders a numbered placeholder that has no matching argument as the literal
	 * text {n}. For example, a text with {0} and {1} passed to the single-argument translate keeps
	 * {1} as written.
	 */
	public static String _0X800B0100L = decode("");
	public static String _0X800B0101L = decode("");
	public static String _0X800B0102L = decode("");
	public static String _0X800B0103L = decode("");
	public static String _0X800B0104L = decode("");
	public static String _0X800B0105L = decode("");
	public static String _0X800B0106L = decode("");
	public static String _0X800B0107L = decode("");
	public static String _0X800B0108L = decode("");
	public static String _0X800B0109L = decode("");
	public static String _0X800B010AL = decode("");

	/**
	 * From here the field names are words rather than numbers, but initialization and translation
	 * work exactly as they do for the fields above.
	 */
	public static String ADVISE_ON_AND_GAVE_EXCEPTION = decode("");
	public static String AFTER_OBJECT_NOT_FOUND = decode("");
	public static String ALL_LOCAL_PORTS_ARE_IN_USE = decode("");
	public static String ARGUMENT_NOT_COM_OBJECT = decode("");
	public static String ARGUMENT_NOT_REMOTE_OBJECT = decode("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = decode("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decode("");
	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = decode("");
	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = decode("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = decode("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION = decode("");
	public static String ATTEMPT_TO_CONVERT_DISPATCH_TO = decode("");
	public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ = decode("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED = decode("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED = decode("");
	public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE = decode("");
	public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY = decode("");
	public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ = decode("");
	public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD = decode("");
	public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER = decode("");
	public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ = decode("");
	public static String ATTEMPT_TO_RELEASE_ALL_TWICE = decode("");
	public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT = decode("");
	public static String ATTEMPT_TO_RELEASE_NON_EXISTENT = decode("");
	public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES = decode("");
	public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ = decode("");
	public static String ATTEMPT_TO_SET_NATIVE_MODE = decode("");
	public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = decode("");
	public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE = decode("");
	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = decode("");

    // Error message strings, each decoded when the class is loaded.
public static String CANNOT_USE_COM_OBJS = decode("");
/**
 * The translator initializer further down runs only after every field in this list has been
 * assigned, since static initializers execute in the order they appear in the source.
 */
public static String COM_VERSION_NOT_INITIALIZED = decode("");
public static String COM_VERSION_NOT_INITIALIZED_IN_RPC = decode("");
public static String CANNOT_CREATE_INTERNAL_LOG_FILE = decode("");
public static String CANNOT_CREATE_LOG_FILE = decode("");
public static String CONFIG_BANNER = decode("");
public static String COM_OBJ_REFERENCE_VIA_IID = decode("");
public static String ERROR_USING_INTROSPECTION_ON = decode("");
public static String CANNOT_SEND_WITH = decode("");
public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND = decode("");
public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE = decode("");
public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2 = decode("");
public static String ERROR_ACTIVATING = decode("");
public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR = decode("");
public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE = decode("");
public static String CANNOT_CREATE_VARIANT_FOR = decode("");
public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION = decode("");
public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC = decode("");
public static String CREATE_INSTANCE_FAILED = decode("");
public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES = decode("");
public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO = decode("");
public static String ERROR_CLOSING_ALL_CONNECTIONS = decode("");
public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED = decode("");
public static String DOMAIN_USER_PASSWORD_INCORRECT = decode("");
public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS = decode("");
public static String CANNOT_GET_JVM_VERSION_INFO = decode("");
public static String CANNOT_GET_LOCAL_HOST = decode("");
public static String CANNOT_GET_LOCAL_HOST_ADDRESSES = decode("");
public static String ERROR_CALLING_INITIALIZE_COM = decode("");
public static String CANNOT_CONVERT_FROM_COM_VT_TO = decode("");
public static String COOKIE_NOT_DEFINED = decode("");
public static String ERROR_PERFORMING_SIMPLE_PING = decode("");
public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = decode("");
public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING = decode("");
public static String CREATE_INSTANCE_EXCEPTION = decode("");
public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED = decode("");
public static String BEFORE_OBJECT_NOT_FOUND = decode("");
public static String CANNOT_RECEIVE_CALLS = decode("");
public static String ERROR_GETTING_PARAMETERS = decode("");
public static String CANNOT_MAP_MEMID_TO_MEMBER = decode("");
public static String ELEMENT_IN_DATE_ARRAY_IS_NULL = decode("");
public static String CANNOT_FIND_PROXY = decode("");
public static String CANNOT_FIND_OBJECT_PROXY = decode("");
public static String CANNOT_FIND_PROXY_EXCEPTION = decode("");
public static String CANNOT_SUBSCRIBE_TO_EVENTS = decode("");
public static String CANNOT_HANDLE_COM_TYPE = decode("");
public static String CANNOT_READ_OBJREFS_LOG_MESSAGE = decode("");
public static String CANNOT_READ_OBJREFS = decode("");
public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED = decode("");
public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER = decode("");
public static String CANNOT_DISPLAY_THIS_OBJECT = decode("");
public static String CALL_METHOD_ON_NONEXISTANT_IPID = decode("");
public static String DO_NOT_KNOW_HOW_TO_MARSHAL = decode("");
public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO = decode("");
public static String DELIBERATE_EXCEPTION = decode("");
public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE = decode("");
public static String CANNOT_FIND_CONTEXT_FOR_IID = decode("");
public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS = decode("");
public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID = decode("");
public static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK = decode("");
public static String CONNECTION_LISTENER_REJECTED_CONNECTION = decode("");
public static String CANNOT_READ_VT = decode("");
public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = decode("");
public static String COM_INTERFACE_NOT_SUPPORTED = decode("");
public static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY = decode("");
public static String ERROR_RELEASING_BATCHED_OBJ_REFS = decode("");
public static String ERROR_RELEASING_ALL_OBJ_REFS = decode("");

    //	Defines string constants that are used in error messages

	public static String EXCEPTION_INVOKING_MEMBER = decode("");
	/**
	 * Texts that callers complete with details are passed as the pattern argument of translate,
	 * with the details as the remaining arguments, rather than being concatenated onto the field.
	 */
	public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF = decode("");
	public static String EXCEPTION_START_OXID_RESOLVER = decode("");
	public static String EXPECTED_ACCEPTANCE_BUT_GOT = decode("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT = decode("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT = decode("");
	public static String EXPECTED_BIND_BUT_GOT = decode("");
	public static String EXPECTED_BIND_ACK_BUT_GOT = decode("");
	public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU = decode("");
	public static String EXPECTED_REQUEST_BUT_GOT = decode("");
	public static String EXPECTED_RESPONSE_BUT_GOT = decode("");
	public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = decode("");
	public static String FAILED_TO_CONNECT_TO_HOST = decode("");
	public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = decode("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION = decode("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY = decode("");
	public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY = decode("");
	public static String FAILED_TO_RELEASE = decode("");
	public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS = decode("");
	public static String FIND_CONNECTION_POINT_FAILED_ON = decode("");
	public static String FORWARD_DECLARED_ALL_TYPES_DEFINED = decode("");
	public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING = decode("");
	public static String HOST_NAME_AND_PORT_NUMBER_MISSING = decode("");
	public static String HOST_UNRECOGNIZED = decode("");
	public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = decode("");
	public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = decode("");
	public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = decode("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = decode("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = decode("");
	public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID = decode("");
	public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE = decode("");
	public static String IDISPATCH_INVOKE_FOR_AN_EVENT = decode("");
	public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER = decode("");
	public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND = decode("");
	public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID = decode("");
	public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = decode("");
	public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH = decode("");
	public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = decode("");
	public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = decode("");
	public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = decode("");
	public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = decode("");
	public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = decode("");
	public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = decode("");
	public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = decode("");
	public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH = decode("");
	public static String INITIALIZE_FAILED = decode("");
	public static String INITIALIZING_AUTH_EXCEPTION = decode("");
	public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM = decode("");
	public static String INTERFACE_DESC_EXCEPTION = decode("");
	public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = decode("");
	public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = decode("");
	public static String INTERFACE_DESC_INTERNAL_ERROR = decode("");
	public static String INTERFACE_IS_NULL = decode("");
	public static String INTERFACE_NOT_SUPPORTED = decode("");
	public static String INTERNAL_ERROR_ON = decode("");
	public static String INTERNAL_VERSION = decode("");
	public static String INVALID_LICENSE = decode("");
	public static String INVALID_NAME = decode("");
	public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = decode("");
	public static String INVALID_USE_OF_NULL_AUTH = decode("");

    // Message texts, each one decoded at class load time.
    public static String INVOKE = decode("");
    /**
     * Short texts such as INVOKE and IS are still full fields with their own names, so the
     * translation pass can replace each of them independently of any longer text.
     */
    public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decode("");
    public static String IO_EXCEPTION_READING_FROM_SOCKET = decode("");
    public static String IS = decode("");
    public static String JAVA_CLASS_NOT_SPECIFIED = decode("");
    public static String KEY_CANNOT_BE_SPECIFIED = decode("");
    public static String LICENSE = decode("");
    public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decode("");
    public static String MARSHALLER_CANNOT_GET_FIELD = decode("");
    public static String MARSHALLER_CANNOT_SET_FIELD = decode("");
    public static String MARSHALLER_CANNOT_SET_VALUE = decode("");
    public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decode("");
    public static String MISMATCH_GETTING_VT = decode("");
    public static String MISMATCH_GETTING_VT_VARIANT = decode("");
    public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decode("");
    public static String NATIVE_OBJECT_REF_VIA_IID = decode("");
    public static String NBT_SESSION_REQUEST_FAILED = decode("");
    public static String NEGOTIATE_REQUEST_FAILED = decode("");
    public static String NO_AUTHENTICATION = decode("");
    public static String NON_DISPATCH_METHOD_INVOKED = decode("");
    public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decode("");
    public static String NO_PPCP_IN_RESPONSE = decode("");
    public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decode("");
    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decode("");
    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decode("");
    public static String NO_QI_RESULT = decode("");
    public static String NO_QI_RESULTS_IN_RESPONSE = decode("");
    public static String NO_SUCH_METHOD = decode("");
    public static String NO_SUCH_PROPERTY = decode("");
    public static String NOT_ENOUGH_DATA_IN_PDU = decode("");
    public static String OBJECT_EXPORTER_IPID_IS = decode("");
    public static String OBJECT_IS_NOT_REMOTE_OBJECT = decode("");
    public static String OBJECT_NOT_FOUND = decode("");
    public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decode("");
    public static String OBJ_REF_MEOW_NOT_FOUND = decode("");
    public static String OBJREF_SIG_NOT_FOUND = decode("");
    public static String PARAMETER_IS_NULL = decode("");
    public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decode("");
    public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decode("");
    public static String PARAMETER_NOT_A_NUMBER = decode("");
    public static String PARAMETER_SHOULD_NOT_BE_NULL = decode("");
    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decode("");
    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decode("");
    public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decode("");
    public static String PDU_HEADER_LARGER_THAN_BODY = decode("");
    public static String PING_CHECKER_HAS_DIED = decode("");
    public static String PRODUCT_NAME = decode("");
    public static String PRODUCT_VERSION_IS = decode("");
    public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decode("");
    public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decode("");
    public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decode("");
    public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = decode("");
    public static String RECEIVED_ON = decode("");
    public static String REDUCED_LOGGING = decode("");
    public static String RELEASER_GOT_EXCEPTION = decode("");
    public static String REM_OBJECT_EXPORTER_TO_STRING = decode("");
    public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = decode("");
    public static String REM_OXID_RESOLVER_TO_STRING = decode("");
    public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decode("");
    public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decode("");
    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = decode("");
    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decode("");
    public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decode("");
    public static String RESPONSE_LENGTH_WAS_NOT_ONE = decode("");
    public static String RESPONSE_STATUS_NOT_OK = decode("");
    public static String RPC_BIND_ERROR = decode("");
    public static String RPC_BIND_PROTOCOL_ERROR = decode("");

	/**
	 * A RuntimeException thrown during static initialization reaches the first code that touched
	 * the class as ExceptionInInitializerError. After that, the class stays unusable for the life
	 * of its class loader.
	 */
	public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decode ( "" );

	public static String RPC_EXPECTED_BIND_BUT_GOT = decode ( "" );

	public static String RPC_FAULT_RECEIVED = decode ( "" );

	public static String RPC_PROTOCOL_ERROR = decode ( "" );

	public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decode ( "" );

	public static String SECURITY_EXCEPTION_OPENING_SOCKET = decode ( "" );

	public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decode ( "" );

	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decode ( "" );

	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decode ( "" );

	public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decode ( "" );

	public static String STRUCTURE_NULL_ON_SECOND_PASS = decode ( "" );

	public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decode ( "" );

	public static String TERMINATING_WITH_EXCEPTION = decode ( "" );

	public static String THREW_NULL_POINTER_EXCEPTION = decode ( "" );

	public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decode ( "" );

	public static String TKIND_NOT_SUPPORTED = decode ( "" );

	public static String TOO_MANY_DIMENSIONS = decode ( "" );

	public static String TOO_MANY_SECURITY_BINDINGS = decode ( "" );

	public static String TOO_MANY_STRING_BINDINGS = decode ( "" );

	public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decode ( "" );

	public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decode ( "" );

	public static String UNABLE_TO_CREATE_LOG_FILE = decode ( "" );

	public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decode ( "" );

	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decode ( "" );

	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decode ( "" );

	public static String UNABLE_TO_RECEIVE_CALLS = decode ( "" );

	public static String UNADVISE_ON_AND_GAVE_ERROR = decode ( "" );

	public static String UNCLAIMED_POINTER_IDS = decode ( "" );

	public static String UNEXPECTED = decode ( "" );

	public static String UNEXPECTED_ERROR_AT_STAGE = decode ( "" );

	public static String UNEXPECTED_ERROR_INVOKING = decode ( "" );

	public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decode ( "" );

	public static String UNEXPECTED_INVOKING = decode ( "" );

	public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decode ( "" );

	public static String UNEXPECTED_USING = decode ( "" );

	public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decode ( "" );

	public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decode ( "" );

	public static String UNIMPLEMENTED = decode ( "" );

	public static String UNIMPLEMENTED_INVOCATION = decode ( "" );

	public static String UNKNOWN_ALIGNMENT_FOR = decode ( "" );

	public static String UNKNOWN_COM_INTERFACE = decode ( "" );

	public static String UNKNOWN_STRUCT_CLASS = decode ( "" );

	public static String UNKNOWN_STRUCT_UUID = decode ( "" );

	public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decode ( "" );

	public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decode ( "" );

	public static String VARIANT_NOT_SUPPORTED = decode ( "" );

	public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decode ( "" );

	public static String WRAPPER_AROUND = decode ( "" );

	/**
	 * Last of the message fields. A field declared after the static block below would be
	 * initialized after the translation pass had already run, so it would keep its decoded text
	 * and never be offered to the translator.
	 */
	public static String EXECUTOR_UNEXPECTED_ERROR = decode ( "" );

	/**
	 * The two arguments are evaluated left to right. Each ternary loads its class only if the
	 * cache field is still null, stores the result there, and passes it on. A missing class makes
	 * loadClass throw NoClassDefFoundError, which aborts class initialization. A non-null result
	 * of any type other than Translate fails the cast with ClassCastException, while a null result
	 * passes the cast unchanged.
	 */
	private static Translate translator = (Translate) Manager.get ( ErrorMessages.resourceClass == null ? ( ErrorMessages.resourceClass = loadClass ( decode ( "" ) ) ) : ErrorMessages.resourceClass,
	 ErrorMessages.managerClass == null ? ( ErrorMessages.managerClass = loadClass ( decode ( "" ) ) ) : ErrorMessages.managerClass );
	/**
	 * Declared after the initializer that fills it, and deliberately without an initializer of its
	 * own. Adding "= null" here would run after the translator line and clear the cached Class it
	 * had just stored; translator would keep its value, but the cache would be lost.
	 */
	static Class managerClass;

	// replaces each message constant with its translated text, if a translator is available
	static
	{
		// A null translator skips the whole pass, so every field keeps the text decode produced
		// for it, and no reflection takes place.
		if ( translator != null )
		{
			try
			{
				// Reuses the Class cached by the translator initializer instead of loading it
				// again. getDeclaredFields returns only the fields declared by that class itself,
				// including private and instance fields, but none inherited from superclasses.
				Field fields[] = ( resourceClass == null ? resourceClass = loadClass ( decode ( "" ) ) : resourceClass).getDeclaredFields ( );
				// Visits every declared field once. The pass has no early exit, so one failing
				// field stops the loop and sends the whole pass to the catch clause, leaving any
				// fields not yet visited with their decoded text.
				for ( int i = 0; i < fields.length; i ++ )
				{
					// The field's own name is the lookup key, which is why renaming a field
					// changes the translation it receives.
					String key = fields[i].getName ( );
					// Passing null as the target works only for static fields; reading an instance
					// field this way throws NullPointerException. That exception, or an
					// IllegalAccessException for a field this class may not read, ends up in the
					// catch clause below.
					Object o = fields[i].get ( null );
					// Filters out Class fields, the translator itself, and any field whose current
					// value is null, since instanceof is false for null.
					if ( o instanceof String )
					{
						String defaultMessage = (String) o;
						// The current text is offered as the default, and whatever textOf returns
						// is stored back into the field as is.
						fields[i].set ( null, translator.textOf ( key, defaultMessage ) );
					}
				}

			}
			catch ( Exception ex )
			{
				// Only the exception's toString text is kept, appended to
				// INTERNAL_ERROR_TRANSLATING; the exception is not attached as the cause, so its
				// stack trace is lost. Throwing here aborts initialization of the whole class.
				throw new RuntimeException ( INTERNAL_ERROR_TRANSLATING + ex );
			}
		}
	}

	/**
	 * Formats a pattern with one arbitrary argument. Because the parameter is declared as Object,
	 * the compiler wraps it in a one-element varargs array, so even an array passed here fills
	 * only {0}.
	 */
	public static String translate ( String pattern, Object arg )
	{
		try
		{
			// For example, translate("Port {0} busy", "8080") returns "Port 8080 busy". An
			// argument the pattern's format element cannot handle, such as a String for
			// {0,number}, makes format throw IllegalArgumentException.
			return MessageFormat.format ( pattern, arg );
		}
		catch ( Exception e )
		{
			// On failure, the argument is replaced with a fresh String built from the literal
			// here, and the same pattern is formatted again. If the pattern itself is at fault, or
			// its format element rejects any String, the retry throws too, and that second
			// exception reaches the caller.
			String fallback = new String ( "" );
			return MessageFormat.format ( pattern, fallback );
		}
	}

	/**
	 * Boxes the flag so MessageFormat prints it as true or false in place of {0}.
	 */
	public static String translate ( String pattern, boolean arg )
	{
		return MessageFormat.format ( pattern, new Boolean ( arg ) );
	}

	/**
	 * Boxes the number, so {0} is rendered with the default locale's number format. For example,
	 * 1234 becomes "1,234" in an English locale, not "1234"; use {0,number,#} in the pattern to
	 * get digits only.
	 */
	public static String translate ( String pattern, int arg )
	{
		return MessageFormat.format ( pattern, new Integer ( arg ) );
	}

	/**
	 * Two boxed numbers fill {0} and {1} in that order, each with the same locale grouping as the
	 * single-int overload. For example, 5 and 10 in "{0} of {1}" give "5 of 10".
	 */
	public static String translate ( String pattern, int arg1, int arg2 )
	{
		return MessageFormat.format ( pattern, new Integer ( arg1 ), new Integer ( arg2 ) );
	}

	/**
	 * Unlike the single-Object overload, this one has no retry: any IllegalArgumentException from
	 * format goes straight to the caller.
	 */
	public static String translate ( String pattern, Object arg1, Object arg2 )
	{
		return MessageFormat.format ( pattern, arg1, arg2 );
	}

	/**
	 * The array is handed over as the varargs array itself, so args[0] fills {0}, args[1] fills
	 * {1}, and so on. A null array leaves every placeholder as literal text, such as {0}.
	 */
	public static String translate ( String pattern, Object[] args )
	{
		return MessageFormat.format ( pattern, args );
	}

	/**
	 * Converts a class-name lookup failure into an Error, which needs no throws clause and so can
	 * be used inside the field initializers and ternaries above.
	 */
	static Class loadClass(String name)
	{
		try
		{
			// Uses the class loader of ErrorMessages and initializes the named class before
			// returning it, so that class's own static initialization runs at this point, in the
			// middle of ErrorMessages' initialization.
			return Class.forName ( name );
		}
		catch ( ClassNotFoundException e )
		{
			// Only the message of the ClassNotFoundException is carried over; the original
			// exception is not attached as the cause.
			throw new NoClassDefFoundError ( e.getMessage ( ) );
		}
	}

	// XORs each character with a key that repeats every five characters
	private static String decode ( String s )
	{
		// toCharArray returns a copy, so XORing the array in place leaves the caller's String
		// unchanged. A null argument throws NullPointerException here.
		char[] chars = s.toCharArray ( );
		int length = chars.length;
		for ( int i = 0; i < length; i ++ )
		{
			int index = i;
			char ch = chars[index];
			int key;
			// The key depends only on the position modulo 5. For example, positions 0, 5 and 10
			// all use 33, and position 7 gives 7 % 5 = 2, which selects 102. The cycle restarts at
			// every call, so each input is handled from position 0.
			switch ( i % 5 )
			{
				case 0:
					key = 33;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 74;
					break;
			}
			// XOR is its own inverse, so applying decode to its own output returns the original
			// input. Every key is below 128, so the upper bits of each 16-bit char pass through
			// unchanged.
			chars[index] = (char) ( ch ^ key );
		}
		// The result is a new String with the same length as the input.
		return new String ( chars );
	}
}
