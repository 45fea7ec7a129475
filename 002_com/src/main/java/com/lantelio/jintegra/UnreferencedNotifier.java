/*
 * Keeps one process-wide list of Unreferenced listeners and forwards each notified object to each
 * listener in registration order, except Jvm instances, which are never forwarded.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.Vector;

class UnreferencedNotifier 
{
    private static Vector listeners = new Vector(); // of Unreferenced

    static void addListener(Unreferenced l)
    {
        // Duplicates are kept, so a listener added twice is notified twice; removeListener drops
        // only its first occurrence.
        listeners.addElement(l);
    }

    static void removeListener(Unreferenced l)
    {
        listeners.removeElement(l);
    }

    static void notifyUnreferenced(Object obj)
    {
	if (obj instanceof Jvm)
            return;
	for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;)
        {
	    Unreferenced l = (Unreferenced)e.nextElement();
            try
            {
		l.objectUnreferenced(obj);
	    }
            catch (Throwable t)
            {
                // A failing listener is logged and the loop continues, except for ThreadDeath,
                // which is rethrown and stops the remaining notifications.
                Log.logError(Messages.translate(Messages.UNREFERENCED_NOTIFIER_GOT_EXCEPTION, t));
                if (t instanceof ThreadDeath)
                    throw (ThreadDeath)t;
	    }
        }
    }
}
