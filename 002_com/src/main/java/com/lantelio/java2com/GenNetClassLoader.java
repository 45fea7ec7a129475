package com.lantelio.java2com;

public class GenNetClassLoader {

	// A facade for the stream classloader.
	private static GenNetStreamClassLoader cl = null;
	private static String[] paths = null;
	
	public static boolean verbose;

	private GenNetClassLoader() {
		
	}
	
	public static synchronized void createClassLoader(String javaClassPath[]) {
		if (cl != null) {
			cl = null;
			paths = null;
		}
		
		paths = javaClassPath;

		cl = new GenNetStreamClassLoader(javaClassPath);
		
	}

	public static synchronized Class getClassForName(String name)
			throws ClassNotFoundException {
		Class c = null;

		try {
			// Try our own class path first, then the user's class path.
			c = Class.forName(name);
		} catch (ClassNotFoundException e) {

			if (cl == null) throw e;
			c = cl.loadClass(name);
			
			
		}

		return c;
	}
	
	public static synchronized String[] getLoadedPaths() {
		
		if (cl != null) {
			return cl.getLoadedPaths();
		}
		
		// No loader has been created yet.
		return new String[] { "" };
		
	}

}
