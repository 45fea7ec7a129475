/*
 * Creates and installs the Dispatch thread manager when run; as a PrivilegedAction it can be
 * passed to AccessController.doPrivileged. The steps run in a fixed order: prepare Dispatch,
 * resolve the executor and manager classes, obtain the manager from Manager.get, reject a null
 * result, set its idle timeout, then signal readiness. The resolved classes are cached in static
 * fields, so later runs skip the lookup.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

/**
* ThreadManagerStarter is used as a PrivilegedAction to initialise the Thread Manager.
*
*/

class ThreadManagerStarter implements PrivilegedAction {
    public Object run() {
      try {
         Dispatch.prepareThreadManager();          
      }
      catch (RuntimeException te) {
          System.out.println(te);
          // The new exception carries only the message; the original exception is printed to
          // standard output.
          throw new RuntimeException(te.getMessage());
      }
      
      // Each class is resolved once. While the static field is null, a name from decodeString is
      // tried through loadClass, and if that class is absent the field falls back to
      // Executor.class or ExecutorImpl.class. The result of Manager.get is cast to Executor, so a
      // ClassCastException surfaces here if it returns another type.
      Dispatch.setThreadManager(
          (Executor)
              Manager.get( (executorClass == null) ? ((executorClass = loadClass(decodeString(""))) != null ? executorClass : (executorClass = Executor.class))   : executorClass, 
                         (managerClass == null) ? ((managerClass = loadClass(decodeString(""))) != null ? managerClass : (managerClass = ExecutorImpl.class)) : managerClass));
         
      // A null manager stops setup before the timeout is set or readiness is signalled.
      if (Dispatch.getThreadManager() == null){
          throw new RuntimeException(Messages.NO_SPI_THREAD_MANAGER);          
      }
      // The timeout is set before onThreadManagerReady, so the manager is already configured when
      // readiness is signalled.
      Dispatch.getThreadManager().setIdleThreadTimeout(Environment.readTimeoutMillis());
      
      Dispatch.onThreadManagerReady();
      // PrivilegedAction needs a return value; the work of this action is the installed manager,
      // so null is returned.
      return null;
    }
    
    /**
     * The classes passed to Manager.get; no code in this class resets them once they are set.
     */
    static Class executorClass;
    static Class managerClass;
		
    /**
     * Returns null only for ClassNotFoundException; linkage or initializer errors from
     * Class.forName still propagate to the caller.
     */
    static Class loadClass(String s) {
        try {
           return Class.forName(s);    
        }
        catch (ClassNotFoundException e) {
           return null;
        }           
    }

    /**
     * Uses the same position-keyed XOR as ErrorUuids.decodeString with its own five key chars; for
     * example, index 3 uses '['.
     */
    private static String decodeString(String s) {
    char[] chars = s.toCharArray();
            int l = chars.length;
            int k = '^';
            int i = 0;
            while(i < l) {
                    switch (i % 5) 
                    {
                            case 0:
                            k = '^';
                            break;	
                            case 1:
                            k = 'u';
                            break;	
                            case 2:
                            k = 31;
                            break;	
                            case 3:
                            k = '[';
                            break;	
                            default:
                            k = '>';
                    }
                    chars[i] = (char)(chars[i] ^ k);
         i = i + 1;
            }
            return new String(chars);
        }
}
