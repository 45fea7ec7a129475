/*
 * Runs ObjectExporter.releaseExpiredProxies repeatedly on the Dispatch executor at
 * ObjectProxy.cleanupInterval.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class CleanupTask implements Executable {
    private static CleanupTask instance = null;

    public void execute() {
        ObjectExporter.releaseExpiredProxies();
    }

    static synchronized void schedule() {
        // The synchronized singleton check stops repeated calls from scheduling a second repeating
        // task.
        if(instance != null) return;

        instance = new CleanupTask();

        Dispatch.getExecutor().executeRepeatedly(instance, ObjectProxy.cleanupInterval);
    }

}
