package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

class JintegraHelpers
{
	protected static final String nameKeyA = "";
	protected static final String nameKeyB = "";
	protected static final String nameKeyC = "";
	protected static String pathDelimiter = "";
	protected static String fileSeparator = "";
	protected static byte[] serializedData = null;
	private static boolean firstLoad = true;
	private static boolean debugEnabled = false;
	private static final String registryKey = "";
	private static Hashtable registry = new Hashtable();
	static Class resourceClass, licenseClass;
	static
	{
		try
		{
			String debugString = System.getProperty(
			                         decodeString(""));
			if(debugString != null
			        && debugString.equals(decodeString("")))
				debugEnabled = true;
			pathDelimiter = System.getProperty(decodeString(""));
			fileSeparator = System.getProperty(
			                    decodeString(""));
		}
		catch(Throwable e)
		{
		}

	}
	protected static void register(String name)
	{
		registry.put(decodeString(""),
		             name);
	}
	protected static String lookup(String key)
	{
		return (String) registry.get(key);
	}
	protected static void doCheck(boolean check)
	{
		if(!check)
			throw new RuntimeException(
			    decodeString(""));
	}
	protected static void doCheck(boolean check, String msg)
	{
		if(!check)
			throw new RuntimeException(
			    decodeString("") + msg);
	}
	protected static String getLicenseFile()
	{
		try
		{
			String licFile = System.getProperty(decodeString(""));
			if(null != licFile && !licFile.equals(""))
				return findLicenseFile(licFile);
			return null;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	protected static String getResourceUrl()
	{
		resourceClass = (resourceClass == null ? loadClass(
		                     decodeString("")) : resourceClass);
		return resourceClass.getResource(
		           decodeString("")).toString();
	}
	protected static InputStream openResourceStream()
	{
		try
		{
			resourceClass = (resourceClass == null ? loadClass(
			                     decodeString("")) : resourceClass);
			return resourceClass.getResource(
			           decodeString("")).openStream();
		}
		catch(Exception e)
		{
		}
		return null;
	}
	protected static String findLicenseFile(String publicFiles)
	{
		StringTokenizer tokenizer = new StringTokenizer(publicFiles,
		        pathDelimiter);
		// With the flag set, the first token is read before checking for more.
		boolean skipCheck = LicenseException.debugFlag != 0;
		while(skipCheck || tokenizer.hasMoreTokens())
		{
			skipCheck = false;
			String prefix = extractPrefix(tokenizer.nextToken());
			String fileName = prefix + fileSeparator + decodeString(
			                      "");
			try
			{
				FileInputStream fis = new FileInputStream(fileName);
				fis.close();
				return new String("" + fileName);
			}
			// Not readable, try the next path entry.
			catch(Exception ex)
			{
			}
		}
		// No license file found/readable.
		return null;
	}
	protected static String locateFile(String fileName)
	{
		int debugFlag = LicenseException.debugFlag;
		String pathList = null;
		pathList = System.getProperty(decodeString(""));
		File f = new File(pathList + fileSeparator + fileName);
		if(debugFlag == 0 && f.exists())
			return pathList;
		else if(debugFlag == 0)
			pathList = System.getProperty(decodeString(""));
		StringTokenizer tokenizer = new StringTokenizer(pathList,
		        pathDelimiter);
		// With the flag set, the first token is read before checking for more.
		boolean skipCheck = debugFlag != 0;
		while(skipCheck || tokenizer.hasMoreTokens())
		{
			skipCheck = false;
			String prefix = extractPrefix(tokenizer.nextToken());
			String constructedName = prefix + fileSeparator + fileName;
			try
			{
				FileInputStream fis = new FileInputStream(constructedName);
				fis.close();
				return prefix;
			}
			// Not readable, try the next path entry.
			catch(Exception ex)
			{
			}
		}
		// Could not locate the specified file.
		return null;
	}
	protected static String locateFileInPath(String fileName)
	{
		int debugFlag = LicenseException.debugFlag;
		String fileNameDir;
		fileNameDir = System.getProperty(decodeString(""))
		              + fileSeparator + fileName;
		File f = new File(fileNameDir);
		if(debugFlag == 0 && f.exists())
			return fileNameDir;
		else if(debugFlag == 0)
			System.getProperty(decodeString(""));
		StringTokenizer tokenizer = new StringTokenizer(fileNameDir,
		        pathDelimiter);
		// With the flag set, the first token is read before checking for more.
		boolean skipCheck = debugFlag != 0;
		while(skipCheck || tokenizer.hasMoreTokens())
		{
			skipCheck = false;
			String nextToken = extractPrefix(tokenizer.nextToken());
			nextToken = nextToken + fileSeparator + fileName;
			try
			{
				FileInputStream fis = new FileInputStream(nextToken);
				fis.close();
				return nextToken;
			}
			// Not readable, try the next path entry.
			catch(Exception ex)
			{
			}
		}
		// Could not locate the specified file.
		return null;
	}
	protected static String hashString(String data)
	{
		com.dorrotor.license.Acme.Crypto.g digestAlgorithm = new com.dorrotor.license.Acme.Crypto.h();
		digestAlgorithm.d(data);
		return digestAlgorithm.toString();
	}
	protected static void loadLicense(Object driver)
	{
		if(!(driver instanceof LicenseCheck))
			throw new LicenseException(decodeString(""));
		try
		{
			if(firstLoad)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(
				    serializedData);
				ObjectInputStream deserializer = new ObjectInputStream(bais);
				Object cd = deserializer.readObject();
				Container.setValue(
				    (licenseClass == null ? (licenseClass = loadClass(
				         decodeString(""))) : licenseClass).getName(), cd);
				firstLoad = false;
				deserializer.close();
			}
		}
		catch(Throwable e)
		{
			if(e instanceof NoClassDefFoundError)
			{
				// Throwing away the original NoClassDefFoundError.
				throw new LicenseException();
			}
		}
		return;
	}
	protected static void logError(Throwable e)
	{
		if(debugEnabled)
		{
			System.err.println(decodeString(""));
			System.err.println(e.getMessage());
			e.printStackTrace();
			System.err.println(decodeString(""));
		}
	}
	private static String extractPrefix(String path)
	{
		String ext = path;
		if(LicenseException.debugFlag == 0)
		{
			if(ext.length() > 4)
			{
				ext = path.substring(path.length() - 4, path.length());
				if(ext.equals(decodeString("")))
				{
					// For a matching four-character suffix, cut the path at the last separator.
					String truncated = path.substring(0, path.length()
					                                  - 4);
					int cLastindex = truncated.length() - 1;
					for(int i = cLastindex; i > 1; i--)
					{
						String sc = ""
						            + truncated.charAt(i);
						if(sc.equals(fileSeparator))
							return truncated.substring(0, i);
					}
					return truncated;
				}
			}
			ext = path;
		}
		return ext;
	}
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}	
	private static String decodeString(String message)
	{
		char[] keyWords = { '\032', '\024', '\037', 'D', '"' };
		char[] messageChars = message.toCharArray();
		int messageLength = messageChars.length;
		for(int i = 0; i < messageLength; i++)
			messageChars[i] = (char) (messageChars[i] ^ keyWords[i % 5]);
		return new String(messageChars);
	}
}
