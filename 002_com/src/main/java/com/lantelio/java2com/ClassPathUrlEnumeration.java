/*
 * Walks a loader's path components in order and hands out, as an Enumeration, each URL at which
 * one of them holds the named resource. The next URL is looked up ahead into nextUrl, so
 * hasMoreElements only tests it for null.
 */
package com.lantelio.java2com;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

class ClassPathUrlEnumeration
    implements Enumeration
{
    private String resourceName;
    private int index;
    private URL nextUrl;
    private final GenNetStreamClassLoader loader;

    ClassPathUrlEnumeration(GenNetStreamClassLoader loader, String name)
    {
	this.loader = loader;
	resourceName = name;
	index = 0;
	advanceToNextUrl();
    }

    public boolean hasMoreElements()
    {
	return nextUrl != null;
    }

    public Object nextElement()
    {
	URL returnUrl = nextUrl;
	advanceToNextUrl();
	return returnUrl;
    }

    private void advanceToNextUrl()
    {
	URL thisUrl = null;

	// Stops at the first non-null URL, but index still moves past it, so the next search resumes
	// at the following component; a component that throws is skipped.
	for (; index < GenNetStreamClassLoader.getPathComponents(loader).size() && thisUrl == null; index++) {
	    try {
		File thisFile = (File)GenNetStreamClassLoader.getPathComponents(loader).elementAt(index);
		thisUrl = GenNetStreamClassLoader.getResourceUrl(loader, thisFile, resourceName);
	    }
	    catch (Exception e) {}
	}
	nextUrl = thisUrl;
    }
}
