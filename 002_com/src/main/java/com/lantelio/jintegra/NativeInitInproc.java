/*
 * Performs one-time native COM initialisation for in-process hosting and makes sure a Jvm is
 * registered under a host symbol. init loads the library and calls initializeCOM. With no args it
 * registers hostSymbol itself. Otherwise it treats the first token as a class name, looks up a
 * method on that class, runs it with the remaining tokens on a daemon thread, and blocks in
 * awaitJvm until the id is registered. awaitJvm and wakeWaiters share the lazily loaded
 * monitorClass object for wait and notifyAll. getThunkForJvm builds on init to return a native
 * thunk, or 0 on failure.
 */
package com.lantelio.jintegra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Native initialisation for in-process hosting. When started with
 * arguments, the named class's entry method is run on a daemon thread.
 */
public class NativeInitInproc
	implements Runnable
{
	String[] args;
	private Method entryMethod;


	private NativeInitInproc(Method entryMethod, String[] args)
	{
		this.entryMethod = entryMethod;
		this.args = args;
	}
	
	
	public void run()
	{
		try
		{
			// The null target means a static method; wrapping args in an Object[] passes the whole
			// String[] as the single parameter instead of spreading it.
			entryMethod.invoke(null, new Object[] { args });
		}
		catch (Throwable exc)
		{
			// Exceptions thrown by the entry method arrive wrapped in InvocationTargetException;
			// they are only logged, and the thread then ends.
			Log.log(3, decode("") + exc + 
				decode("") + args);
		}
	}
	
	
	/**
	 * Looked up by name on first use and shared by awaitJvm and wakeWaiters; stays null if
	 * loadClass cannot find the class.
	 */
	static Class monitorClass;
	

	/**
	 * Waits until a Jvm is registered under the given id.
	 */
	static synchronized void awaitJvm(String id)
	{
		Log.log(3, decode("") + id + decode(""));

		// With flowFlag set, the first pass skips the lookup and waits at once; after any wakeup,
		// check is true, so every later pass looks the id up. Interruption just loops again.
		boolean check = !Dispatch.flowFlag; 
		while (true)
		{
			if (check)
			{
				if (Jvm.lookup(id) != null)
					return;
			}

			try
			{
				if (monitorClass == null)
					monitorClass = loadClass(decode(""));
					
				monitorClass.wait();
			}
			catch (InterruptedException exc){}

			check = true;
		}
	}


	static synchronized void wakeWaiters()
	{
		// If the class cannot be loaded, monitorClass stays null and the notifyAll is skipped.
		if (monitorClass == null)
			monitorClass = loadClass(decode(""));

		if (monitorClass != null)
			monitorClass.notifyAll();			
	}


    public static synchronized long getThunkForJvm(String args, 
    	String hostSymbol)
    {
		try
		{
			// Only the first init call does the work; later calls take its early return, so
			// calling this repeatedly costs little.
			init(args, hostSymbol, null);
			
			if (Jvm.lookup(hostSymbol) == null)
			{
				if (args == null || args.length() == 0)
				{
					Jvm.register(hostSymbol);
					if (Dispatch.flowFlag)
						awaitJvm(hostSymbol);
				}
				else
				{
					awaitJvm(hostSymbol);				
				}
				
				Jvm.lookup(hostSymbol);
			}
            
	        // The thunk is built for Jvm.current() after registration has been made or awaited.
	        long thunk = NativeObjectProxy.thunkFor(Jvm.current(), 
	        	decode(""));
            Log.flush(); 
            return thunk; 
        }
		catch (Throwable e)
		{
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
		    Log.log(3, sw.toString());
			
			// Any throwable ends in a logged stack trace and 0, which callers must treat as
			// failure.
			return 0; // error
		}
    }
		
	
	/**
	 * initRequested is set on every init call, while initDone limits the real work to the first
	 * call.
	 */
	static boolean initRequested = false; 
	private static boolean initDone = false;
	
    public static synchronized String init(String args, 
    	String hostSymbol) 
    {
    	return init(args, hostSymbol, null);
    }
   
  
    /** 
	 * Loads the native library and initialises COM; only the first
	 * call does the work.
     *
     * @param logFile if not blank, standard output and error are
     *   redirected to this file
     * @return string describing outcome of init,
     *   else null if an error occurred.
    */
	public static synchronized String init(String args, 
		String hostSymbol,
		String logFile) 
	{
		boolean flowFlag = Dispatch.flowFlag;
		
		// Runs on every call, before the initDone check, so each call with a log file redirects
		// again; FileOutputStream truncates the file, and an IOException leaves the streams
		// unchanged.
		if (logFile != null && logFile.trim().length() != 0)
		{
			try
			{
				PrintStream ps = new PrintStream(
						new FileOutputStream(logFile));
				System.setOut(ps); 
				System.setErr(ps);
			}
			catch (IOException e)
			{
			}
		}


		initRequested = true;
		if (initDone)
			return decode("");
			
		// Set before the work, so a failed attempt is not repeated; later calls take the early
		// return above.
		initDone = true;
		Log.log(3, decode(""));
            
		try
		{
			boolean checkNetwork = Environment.checkNetwork(); 
			boolean skipClsidCheck = Environment.skipClsidCheck();
			boolean v1Registry = Environment.v1Registry();


            // An optional reflective static call with no arguments; any throwable, including a
            // missing class, is ignored.
            try
            {
                Class C = Class.forName(decode(""));
                Method method = C.getMethod(decode(""));
                method.invoke(null);
				Log.log(3, decode(""));
            } 
            catch (Throwable e) {}
              
			// A load failure such as UnsatisfiedLinkError reaches the outer catch, which logs it
			// and returns null.
			System.loadLibrary(decode(""));
			String result = initializeCOM(checkNetwork, skipClsidCheck,
				v1Registry);
			if (result == null)
			{
				Log.error(Messages.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY);
				Log.flush();
				return null;
			}
			else 
				Log.log(3, result);

				
			// Both branches can run: with no args and flowFlag set, hostSymbol is registered and
			// the parsing block is still entered.
			boolean noArgs = args == null || args.length() == 0;
			if (noArgs)
			{
				Jvm.register(hostSymbol);
			}
			if (!noArgs || flowFlag)
			{
				// first token is the class name, the rest are its arguments
				Vector argv = new Vector();
				// For args "pkg.Main a b", className is pkg.Main and argv ends as [a, b], whether
				// or not flowFlag pulls the first argument early.
				StringTokenizer st = new StringTokenizer(args);
				String className = st.nextToken();
				if (flowFlag)
					argv.addElement(st.nextElement());
				while (st.hasMoreTokens())
					argv.addElement(st.nextElement());
				
				String[] argArray = new String[argv.size()];
				// no tokens are left here, so this throws
				if (flowFlag)
					argv.addElement(st.nextElement());
				int i = 0;
				for (Enumeration e = argv.elements(); e.hasMoreElements(); i++)
				{
					// Concatenating with "" turns each token element into a String.
					argArray[i] = e.nextElement() + "";
				}
				
				Class C = Class.forName(className);
				// Cached in stringArrayClass on first use and used as the single parameter type of
				// the looked-up method.
				Method method = C.getMethod(decode(""), 
					stringArrayClass == null ? (stringArrayClass = 
						loadClass(decode(""))) : stringArrayClass);
	            Thread t = new Thread(new NativeInitInproc(method, argArray), 
	            	decode(""));
	            // A daemon thread, so the hosted entry code does not keep the JVM alive on its
	            // own.
	            t.setDaemon(true);
	            t.start();
	            
	            // wait until hostSymbol is registered
	            awaitJvm(hostSymbol);
			}
                
			Log.flush();
                
			return decode("") + result;
		}
		catch (Throwable e)
		{
			Log.error(Messages.translate(Messages.INITIALIZE_FAILED,
				e));
			Log.flush();
			return null;
		}
  }
    
    
    /**
     * Filled on first use by the method lookup in init.
     */
    static Class stringArrayClass; 

    
    /**
     * Turns ClassNotFoundException into null; linkage and initializer errors from Class.forName
     * still propagate.
     */
    static Class loadClass(String className)
    {
    	try
    	{
    		return Class.forName(className);
    	}
		catch (ClassNotFoundException exception)
		{
			return null;
		}
	}
	
	
    /** 
     * Initialises COM natively.
     *
     * @return a description of the outcome, or null on failure
     **/
    private static native String initializeCOM(boolean checkNetwork,
    	boolean skipClsidCheck, boolean v1Registry);

	
    /**
     * Same index-modulo-5 XOR scheme as in NativeAuth, with a different key set.
     */
    private static String decode(String s)
    {
        char[] c = s.toCharArray();
        
        for (int i = 0; i < c.length; i++)
        {
            char k;

            switch (i % 5)
            {
                case 0: k = (char)0x35; break;
                case 1: k = (char)0x37; break;
                case 2: k = (char)0x16; break;
                case 3: k = (char)0x2E; break;
                default: k = (char)0x0E; break;
            }

            c[i] ^= k;
        }
        
        return new String(c);
    }
}
