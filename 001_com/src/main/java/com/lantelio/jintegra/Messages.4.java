package com.lantelio.jintegra;

class Messages
{
  static Class ownerClass;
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

}
