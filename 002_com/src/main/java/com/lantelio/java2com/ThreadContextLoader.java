/*
 * Gives static access to the current thread's context class loader through Method handles looked
 * up once, by reflection, in the static initializer. A handle whose lookup fails stays null:
 * getContextClassLoader then returns null, setContextClassLoader does nothing, and
 * isContextLoaderAvailable reports false unless both handles exist.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ThreadContextLoader
{
    private static Method getContextMethod;
    private static Method setContextMethod;
    static Class threadClass;
    static Class classLoaderClass;

    static {
	try {
	    // threadClass and classLoaderClass cache their Class objects and are resolved by name only
	    // while still null. classForName raises NoClassDefFoundError, an Error that the catch
	    // (Exception) below does not intercept.
	    getContextMethod = (threadClass == null
			   ? (threadClass = classForName(decodeString("")))
			   : threadClass)
		.getMethod(decodeString(""));
	    Class sParams[] = {
		(classLoaderClass == null
		 ? (classLoaderClass = classForName(decodeString("")))
		 : classLoaderClass)
	    };
	    setContextMethod = (threadClass == null
				? (threadClass = classForName(decodeString("")))
				: threadClass)
		.getMethod(decodeString(""), sParams);
	}
	catch (Exception e) {}
    }

    /** Method to set the ClassLoader for the current thread. */
    public static void setContextClassLoader(ClassLoader loader)
    {
	if (setContextMethod == null)
	    return;

	try {
	    Thread currentThread = Thread.currentThread();
	    Object sArgs[] = {
		loader
	    };
	    // Exceptions from the reflective call are ignored, so the thread keeps its previous
	    // loader.
	    setContextMethod.invoke(currentThread, sArgs);
	}
	catch (IllegalAccessException e) {}
	catch (InvocationTargetException e) {}
    }

    /** Method to retrieve the ClassLoader of the current thread. */
    public static ClassLoader getContextClassLoader()
    {
	if (getContextMethod == null)
	    return null;

	try {
	    Thread currentThread = Thread.currentThread();
	    return (ClassLoader)getContextMethod.invoke(currentThread);
	}
	catch (IllegalAccessException e) {
	}
	catch (InvocationTargetException e) {
	}
	return null;
    }

    /** Method to check whether set and get methods are available. */
    public static boolean isContextLoaderAvailable()
    {
	return getContextMethod != null && setContextMethod != null;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError with the same message,
     * so callers need no checked handling.
     */
    static Class classForName(String name)
    {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * The same position-keyed XOR as in LicenseInfoDialog, but with a different five-character
     * key.
     */
    private static String decodeString(String str)
    {
	char[] chars = str.toCharArray();
	int len = chars.length;
	for (int i = 0; i < len; ++i)
	    chars[i] = (char)(((int)chars[i]) ^ ((i % 5) == 0 ? 'P' : (i % 5) == 1 ? 'j' : (i % 5) == 2 ? '\06' : (i % 5) == 3 ? 'n' : 'f'));
	return new String(chars);
    }
}
