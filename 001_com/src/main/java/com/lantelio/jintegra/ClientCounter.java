/*
 * Keeps one process-wide client count under a single lock. canIAllowClient raises the count and
 * reports whether it was still under maxConn, and removeConnection lowers it. The only instance is
 * registered with Cleaner and lowers the count through objectUnreferenced for objects whose class
 * name lacks a fixed prefix.
 */
package com.lantelio.jintegra;

class ClientCounter implements Unreferenced {

  private static Integer clientCount = new Integer(0);
  /**
   * Guards clientCount; a separate monitor is needed because each update replaces clientCount with
   * a new Integer, so locking on clientCount would use a different object each time.
   */
  private static Object lock = new Object();

  private static ClientCounter instance = null;
  static {
    instance = new ClientCounter();
    Cleaner.addUnreferencedListener(instance);
  }

  private ClientCounter() {
  }

  public void objectUnreferenced(Object o) {
    String className = o.getClass().getName();
    if (!className.startsWith(xorDecode(""))) {
      removeConnection();
    }
  }

  protected static int getCurrenyActiveObjects() {
    synchronized(lock) {
      return (clientCount).intValue();
    }
  }

  // the count is raised even when the client is refused
  protected static boolean canIAllowClient(int maxConn) {
    synchronized(lock)
    {
      boolean canAllow = false;
      try {
        int currentValue = (clientCount).intValue();
        // With maxConn 2, a count of 1 is allowed and becomes 2; the next call sees 2, is refused,
        // and the count becomes 3.
        if (currentValue < maxConn) {
          canAllow = true;
          clientCount = new Integer(++currentValue);
        } else {
          clientCount = new Integer(++currentValue);
          canAllow = false;
        }
      } catch (Exception t) {
      }
      return canAllow;
    }
  }

  protected static void removeConnection() {
    synchronized(lock)
    {
      try {
        int currentValue = (clientCount).intValue();
        // The count never goes below zero: at 0 the decrement gives -1, so the stored value stays
        // 0.
        if (--currentValue >= 0) {
          clientCount = new Integer(currentValue);
        }
      } catch (Exception t) {
      }
    }
  }

  private static String xorDecode(String src) {
    char[] dataChars = src.toCharArray();
    for (int i = 0, n = dataChars.length; i < n; i++) {
      char c;
      switch (i % 5) {
      case 0:
        c = '@';
        break;
      case 1:
        c = ';';
        break;
      case 2:
        c = '0';
        break;
      case 3:
        c = 'Y';
        break;
      default:
        c = 'u';
        break;
      }
      dataChars[i] ^= c;
    }
    return new String(dataChars);
  }
}
