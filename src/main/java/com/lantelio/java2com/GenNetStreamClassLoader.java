package com.lantelio.java2com;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * The class loader over a class path of folders and jar files, searched in their order
 * after the loader of the program itself.
 */
class GenNetStreamClassLoader extends ClassLoader {

	private final String[] paths;
	private final Vector pathComponents = new Vector();
	/** The jar files opened so far, by path component. */
	private final Hashtable jars = new Hashtable();

	GenNetStreamClassLoader(String[] classpath) {
		// ClassLoader asks the parent before findClass, so a class that the program's own loader
		// can see always comes from there.
		super(GenNetStreamClassLoader.class.getClassLoader());
		paths = classpath;
		for (int i = 0; i < classpath.length; i++) {
			pathComponents.addElement(new File(classpath[i]));
		}
	}

	String[] getLoadedPaths() {
		return paths;
	}

	/** The folders and jar files of the class path, as Files. */
	static Vector getPathComponents(GenNetStreamClassLoader loader) {
		return loader.pathComponents;
	}

	/** The URL of a resource in one folder or jar file of the class path, or null. */
	static URL getResourceUrl(GenNetStreamClassLoader loader, File pathComponent, String name) throws IOException {
		if (pathComponent.isDirectory()) {
			File file = new File(pathComponent, name);
			return file.isFile() ? file.toURI().toURL() : null;
		}
		// A jar is opened once and kept open for later lookups, keyed by its File.
		ZipFile jar = (ZipFile) loader.jars.get(pathComponent);
		if (jar == null) {
			jar = new ZipFile(pathComponent);
			loader.jars.put(pathComponent, jar);
		}
		// For example "jar:file:/lib/x.jar!/a/B.class".
		return jar.getEntry(name) == null ? null : new URL("jar:" + pathComponent.toURI() + "!/" + name);
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		// "a.b.C" is looked up as "a/b/C.class"; the first URL found is used.
		URL url = findResource(name.replace('.', '/') + ".class");
		if (url == null) {
			throw new ClassNotFoundException(name);
		}
		try (InputStream in = url.openStream()) {
			byte[] bytes = in.readAllBytes();
			return defineClass(name, bytes, 0, bytes.length);
		}
		catch (IOException e) {
			// A read failure is reported as a missing class, with the cause kept.
			throw new ClassNotFoundException(name, e);
		}
	}

	protected URL findResource(String name) {
		Enumeration urls = findResources(name);
		return urls.hasMoreElements() ? (URL) urls.nextElement() : null;
	}

	protected Enumeration findResources(String name) {
		return new ClassPathUrlEnumeration(this, name);
	}
}
