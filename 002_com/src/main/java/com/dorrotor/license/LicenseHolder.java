/*
 * Runs a license check that, for a free copy, passes the URL and error buffers to a method looked
 * up by name on a bound object through reflection. bind must set the target and method name before
 * check, or the lookup fails. Any failure is logged and rethrown as LicenseException, and a
 * LicenseException message from the target is kept.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LicenseHolder implements License {
  protected Object target = null;
  protected Object methodName = null;

  // Cached class handed to the reflective lookup for both parameter types
  static Class stringBufferClass = null;

  protected void bind(Object target, Object methodName) {
    this.target = target;
    this.methodName = methodName;
  }

  public boolean check(boolean isFreeCopy, StringBuffer sURL,
                       StringBuffer errorMessage) {
    if (!isFreeCopy) {
      throw new LicenseException(decode(""));
    } else {
      try {
        Class c = target.getClass();
        // Both parameter types come from one decoded class name, which is loaded on first use and
        // cached in stringBufferClass.
        Class[] types = new Class[] {
            stringBufferClass == null ? stringBufferClass = loadClass(decode(
            "")) : stringBufferClass,
            stringBufferClass == null ? stringBufferClass = loadClass(decode(
            ""))
            : stringBufferClass};
        Object[] values = new Object[] {sURL, errorMessage};
        Method m = c.getMethod( (String) methodName, types);

        // The return value is ignored, so success means only that the invoked method did not
        // throw.
        m.invoke(target, values);

        return true;
      }
      catch (Throwable t) {
        JintegraHelpers.logError(t);

        // Reflection wraps exceptions from the target in InvocationTargetException, so that branch
        // unwraps them to keep the target's message. Other failures get the generic decoded
        // message.
        if (t instanceof LicenseException) {
          throw new LicenseException(t.getMessage());
        } else if (t instanceof InvocationTargetException) {
          InvocationTargetException ite
              = (InvocationTargetException) t;
          JintegraHelpers.logError(ite.getTargetException());
          if (ite.getTargetException() instanceof LicenseException) {
            throw new LicenseException(ite.getTargetException().getMessage());
          }
        }
        throw new LicenseException(decode(""));
      }
    }
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // The checked exception becomes an Error so callers need not declare it. Inside check, the
      // Throwable handler still catches it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // XORs each character with a repeating five-character key
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int len = cs.length;
    for (int i = 0; i < len; i++) {
      // Key position is i % 5, so index 7 uses the third key character. Applying decode twice
      // restores the input.
      cs[i] ^= (i % 5) == 0 ? '0' :
          (i % 5) == 1 ? 'w' :
          (i % 5) == 2 ? 'n' :
          (i % 5) == 3 ? '9' : '"';
    }
    return new String(cs);
  }
}
