/*
 * Starts the dispatch layer inside a privileged action. run first prepares Dispatch. It then asks
 * Manager for an Executor, using two class references that are loaded from decoded names on first
 * use and cached in static fields. Finally it applies an idle-thread timeout from Settings and
 * starts Dispatch. The executor must be set and checked before the timeout is applied and Dispatch
 * is started.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

class DispatchInitializer implements PrivilegedAction {
    public Object run() {
        try {
            Dispatch.prepare();
        } catch (RuntimeException s) {
            System.out.println(s);
            throw new RuntimeException(s.getMessage());
        }
        // Class references are resolved lazily and cached
        Dispatch.setExecutor((Executor) Manager.get(DispatchInitializer.executorClass == null
                ? (DispatchInitializer.executorClass = loadClass(decode(""))) : DispatchInitializer.executorClass,
                DispatchInitializer.managerClass == null
                        ? (DispatchInitializer.managerClass = loadClass(decode(""))) : DispatchInitializer.managerClass));
        // The executor set just above can be null, and this check runs before the next line calls
        // a method on it.
        if (Dispatch.getExecutor() == null) {
            throw new RuntimeException(ErrorMessages.NO_SPI_THREAD_MANAGER);
        }
        Dispatch.getExecutor().setIdleThreadTimeout(Settings.getLongSetting2());
        Dispatch.start();
        return null;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the call can sit inside
     * the conditional expressions in run.
     */
    static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // Decodes an obfuscated string literal
    private static String decode(final String s) {
        final char[] charArray = s.toCharArray();
        // Each character is XORed with a key picked by its index mod 5, so index 7 uses the case 2
        // key; the output keeps the input's length.
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 21;
                    break;
                }
                case 1: {
                    n2 = 126;
                    break;
                }
                case 2: {
                    n2 = 125;
                    break;
                }
                case 3: {
                    n2 = 19;
                    break;
                }
                default: {
                    n2 = 18;
                    break;
                }
            }
            array[n] = (char) (c ^ n2);
        }
        return new String(charArray);
    }

    /**
     * Both fields start null and are filled by run on first use; later runs reuse the cached Class
     * objects.
     */
    static Class executorClass;
    static Class managerClass;
}
