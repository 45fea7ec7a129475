package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

/**
 * A repeating task that runs the idle object cleanup.
 */
class IdleCleanupTask implements Executable {
	private static  IdleCleanupTask instance = null;

	/**
	 * Executes the idle cleanup.
	 */
	public  void  execute() {
		ObjectExporter.updateTimestamps();
	}

	/**
	 * Starts the cleanup task.
	 */
	static synchronized void  start() {
		// If we've already been started, leave
		if(instance!=null) return;

		// Else, start the sweeper
		instance = new IdleCleanupTask();
		Dispatch.getExecutor().executeRepeatedly(instance, 2*60*1000);
	}

}
