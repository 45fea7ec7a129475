/*
 * Runs native COM initialisation once on a dedicated daemon thread and hands the outcome to
 * callers through the static fields done and result. initializeOnce starts that thread under lock
 * and waits on lock until run sets done and notifies; later calls return the stored result at
 * once. After notifying, the thread sleeps in a loop so it stays alive.
 */
package com.lantelio.jintegra;

/**
 * Initialises COM once, on a dedicated daemon thread that is then
 * kept alive.
 */
public class NativeInitThread
	implements Runnable
{
	int flags; 
	/**
	 * Forwarded unchanged to NativeObjRef.initializeCOM.
	 */
	boolean firstOption, secondOption, thirdOption, fourthOption, fifthOption;
	
	
	private NativeInitThread(int flags, boolean firstOption, 
		boolean secondOption, boolean thirdOption, boolean fourthOption,
		boolean fifthOption)
	{
		this.flags = flags;
		this.firstOption = firstOption;
		this.secondOption = secondOption;
		this.thirdOption = thirdOption;
		this.fourthOption = fourthOption;
		this.fifthOption = fifthOption;
	}
	
	
	public void run()
	{
		try
		{
			Log.trace(decode(""));
			result = NativeObjRef.initializeCOM(flags, firstOption,
				secondOption, thirdOption, fourthOption, fifthOption);
		}
		catch (Throwable e)
		{
			// On failure, result stays null, but done is still set and waiters are released, so
			// callers get null instead of blocking.
			Log.error(Messages.translate(Messages.ERROR_CALLING_INITIALIZE_COM, 
				e));
		}

		// done is written before the lock is taken for notifyAll. A waiter checks done while
		// holding the same lock, so it either sees true or is already waiting when the notify
		// arrives.
		done = true;
		synchronized (lock)
		{
			lock.notifyAll();
		}

		// keep the initialising thread alive
		try
		{
			// Sleeps 100 s at a time; only an interrupt ends the thread.
			while (true)
				Thread.sleep(100000);
		}
		catch (InterruptedException e)
		{
		}
	}
	

	static Object lock = new Object();
	static boolean done = false;
	static String result = null;
	
	
	/**
	 * Convenience overload with the remaining four options false.
	 */
	static String initializeOnce(int flags, boolean firstOption)
		throws InterruptedException
	{
		return initializeOnce(flags, firstOption, false, false, 
			false, false);
	}
	
	
	static String initializeOnce(int flags, boolean firstOption, 
		boolean secondOption, boolean thirdOption, boolean fourthOption,
		boolean fifthOption)
		throws InterruptedException
	{
		boolean flowFlag = Dispatch.flowFlag;
		
		if (done)
			return result;
		
		synchronized (lock)
		{
			// Checked again under lock, so only one init thread starts even if several callers
			// passed the unlocked check above.
			if (!done)
			{
				Thread initThread = new Thread(
					new NativeInitThread(flags, firstOption, secondOption,
						thirdOption, fourthOption, fifthOption));
				initThread.setDaemon(true);
				initThread.setName(decode(""));
				initThread.start();
				
				// The first pass re-checks the condition without waiting; each later pass waits on
				// lock until notified.
				boolean first = true;
				while (flowFlag ? true : !done)
				{
					if (first)
						first = false;
					else
						lock.wait();
				}
			}
		}

		return result;
	}


	/**
	 * XORs each char with a key picked by index modulo 5; the operation is its own inverse.
	 */
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			char key;

			switch (i % 5)
			{
				case 0: key = (char)0x3D; break;
				case 1: key = (char)0x34; break;
				case 2: key = (char)0x07; break;
				case 3: key = (char)0x71; break;
				default: key = (char)0x3D; break;
			}

			chars[i] ^= key;
		}
		
		return new String(chars);
	}
}
