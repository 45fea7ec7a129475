/*
 * Implements License by forwarding the check, via reflection, to a public method named by
 * methodName on the stored target object. setTargetAndMethod must be called before check;
 * otherwise target.getClass() throws and the catch turns that into a LicenseException. check
 * passes its two buffers to a two-argument method and reports success only if that call returns
 * normally. Any failure becomes a LicenseException, keeping the inner message when a
 * LicenseException caused it.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

public class LicenseHolder implements License{
    protected Object target = null;
    protected Object methodName = null;
    
    protected void setTargetAndMethod(Object obj,Object str)  {
        target = obj;
        methodName = str;
    }  
    
    public boolean check(boolean allowTimeBomb,StringBuffer errorBuffer,StringBuffer warningBuffer)  {
        // Refusing time-bomb licenses fails the check at once, before any reflection is attempted.
        if (!allowTimeBomb) throw new LicenseException(xorDecode(""));
        try{
            Class cls = target.getClass();
            Class[] parameterTypes = new Class[2];
            // The class is loaded only on the first check and cached in the shared static field,
            // so the next line reuses it.
            parameterTypes[0]=stringBufferClass == null ? (stringBufferClass=(loadClass(xorDecode("")))) : stringBufferClass;
            parameterTypes[1]=stringBufferClass == null ? (stringBufferClass=(loadClass(xorDecode("")))) : stringBufferClass;    
    
            Object[] parameters = new Object[2];
            parameters[0]=errorBuffer;
            parameters[1]=warningBuffer;
      
            // A methodName that is not a String fails this cast with ClassCastException, which the
            // catch below also turns into a LicenseException.
            java.lang.reflect.Method m = cls.getMethod((String)methodName,parameterTypes); 
            // The return value is ignored, so the target can signal failure only by throwing.
            m.invoke(target,parameters); 
        } catch(Throwable tr) {
            JintegraHelpers.logError(tr);
            if (tr instanceof LicenseException) {
                throw new LicenseException(tr.getMessage());
            }
            else if (tr instanceof java.lang.reflect.InvocationTargetException) {
                java.lang.reflect.InvocationTargetException iex = (java.lang.reflect.InvocationTargetException)tr;
                // The exception thrown inside the invoked method is logged as well as its wrapper.
                JintegraHelpers.logError(iex.getTargetException());
                if (iex.getTargetException() instanceof LicenseException) {    
                    throw new LicenseException(iex.getTargetException().getMessage());
                }
            }
            // Every other failure ends here with the generic message.
            throw new LicenseException(xorDecode(""));
        }        
        return true;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // The checked exception becomes an Error, which check's Throwable catch still handles.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Shared by all instances and left null until the first check.
     */
    static Class stringBufferClass = null;
    
    // Decodes a string obfuscated with a repeating five-character XOR key.
    private static String xorDecode(String enc) {
        char[] ret = enc.toCharArray();
        
        for (int i=0,sz=ret.length;i<sz;i++) {
            int xor=0;
            switch (i%5) {
                case 0 : xor = 'u'; break;
                case 1 : xor = 'M'; break;
                case 2 : xor = '('; break;
                case 3 : xor = 'm'; break;
                case 4 : xor = '<'; break;
            }
            // The key cycles by index, so index 7 uses the case 2 key.
            ret[i] = (char)(ret[i] ^ xor);
        }
        return new String(ret);
    }  
}
