/*
 * Looks up a no-argument getter and a one-argument setter by reflection, once, when the class is
 * initialized. It then invokes them on Thread.currentThread() to read or replace that thread's
 * context class loader. The two Method fields are the only shared state. Each accessor quietly
 * does nothing, or returns null, when its method was not found, so callers can ask
 * isContextLoaderAvailable before relying on them.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Gets and sets the thread context class loader through reflection.
class ContextClassLoaderAccess {
    /**
     * Null whenever the matching lookup failed; every public method checks these before invoking.
     */
    private static Method getContextMethod, setContextMethod;
/**
 * Cached after the first loadClass, so the second lookup below reuses the same Class object
 * instead of resolving the name again.
 */
static Class threadClass;

static Class classLoaderClass;

    static {
        // getMethod failures land in the catch below and leave the Method null. loadClass,
        // however, throws NoClassDefFoundError, an Error that this catch of Exception does not
        // stop, so a class that cannot be found makes class initialization fail.
        try {
            Class theadClass = threadClass != null ? 
            						threadClass : 
            						(threadClass = loadClass(
            							decodeString("")));
            getContextMethod = theadClass.getMethod(
            	decodeString(""));
            // The setter is looked up with exactly one parameter of the class loaded here, so
            // getMethod matches only that one-argument signature.
            Class params[] = { (classLoaderClass != null ?
            						classLoaderClass : 
            						(classLoaderClass = loadClass(
								decodeString(""))))};
            theadClass = (threadClass != null ? 
            				threadClass : 
            				(threadClass = loadClass(
            				decodeString(""))));
            setContextMethod = theadClass.getMethod(
                decodeString(""), params);
        } catch (Exception err) {
            // the methods stay null when they are not available
        }
    }
    /**
     * Returns silently when the setter is unavailable and swallows access or invocation failures,
     * so the caller gets no sign that the loader was not set.
     */
    public static void setContextClassLoader(ClassLoader loader) {
        if (setContextMethod == null)
            return;

        try {
            Thread theadObj = Thread.currentThread();
            Object params[] = { loader };
            setContextMethod.invoke(theadObj, params);
        } catch (java.lang.IllegalAccessException e) {
        } catch (java.lang.reflect.InvocationTargetException e) {
        }
    }
	
    /**
     * Null here means the getter is missing, the call failed, or the thread's loader really is
     * null; callers cannot tell these cases apart.
     */
    public static ClassLoader getContextClassLoader() {
        if (getContextMethod == null) {
            return null;
        }
        try {
            Thread theadObj = Thread.currentThread();
            Object params[] = {};
            return (ClassLoader) getContextMethod.invoke(theadObj, params);
        } catch (java.lang.IllegalAccessException e) {
            return null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            return null;
        }
    }
		
    /**
     * True only when both reflective lookups succeeded.
     */
    public static boolean isContextLoaderAvailable() {
        return getContextMethod != null && setContextMethod != null;
    }

	static Class loadClass(String name){
		try{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


/**
 * XORs each character with one of five keys picked by its index modulo 5, so index 7 uses the key
 * for 7 % 5 = 2; applying it twice gives back the input.
 */
private static String decodeString(String value) {
	char[] str = value.toCharArray();
	int len = str.length;
	for(int ii = 0; ii < len; ii++) {
		char character = str[ii];
		str[ii] = (char)(character ^ ((ii % 5) == 0 ? 56 : (ii % 5) == 1 ? 70 : (ii % 5) == 2 ? 103 : (ii % 5) == 3 ? 24 : 108) );
	}
	return new String(str);
}
}
