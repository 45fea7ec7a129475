/*
 * Returns the License for the package of a given class by validating it once through a
 * LicenseManager and caching the resulting LicenseHolder by package name. getLicense wraps
 * findLicense so that every failure reaches callers as a LicenseException, keeping the message
 * when it already was one. The static cache is shared state, guarded by synchronizing on it.
 */
package com.dorrotor.license;

import com.lantelio.spi.License;

import java.util.Hashtable;

public class LicenseFactory
{
	protected static Hashtable cache;
	protected static final String NAME_SUFFIX = "";
	protected static final String NAME_SEPARATOR = "";

	static
	{
		cache = new Hashtable();
	}

	public static License getLicense(Class c) {
		try
		{
			return findLicense(c);
		}
		catch (Throwable ex) {
			JintegraHelpers.logError(ex);

			if ((ex instanceof LicenseException)) {
				throw new LicenseException(ex.getMessage());
			}

			// Any failure that is not a LicenseException is replaced by a generic
			// LicenseException.
			throw new LicenseException(decode(""));
		}
	}

	private static License findLicense(Class c) {
		// Lookup, validation and insertion share one lock, so concurrent callers for the same
		// package do not validate twice.
		synchronized (cache) {
			String cs = c.getName();

			// The package key is the class name cut at the last separator.
			String pkg = cs.substring(0, cs.lastIndexOf(""));

			LicenseHolder lc = (LicenseHolder)cache.get(pkg);

			if (null != lc)
			{
				return lc;
			}

			try {
				// Only two package names get a manager; any other package returns null uncached,
				// so the lookup repeats on every call.
				if (pkg.equals(decode("")) || pkg.equals(decode(""))) {

					LicenseManager manager = LicenseManagerFactory.getLicenseManager(decode(""));

					manager.validate();

					lc = manager.getLicenseHolder();

					// Cached only after validate returns without throwing, so a failed validation
					// is retried next time.
					cache.put(pkg, lc);

					return lc;
				}
			}
			catch (Throwable ex)
			{
				JintegraHelpers.logError(ex);

				if ((ex instanceof LicenseException))
					throw new LicenseException(ex.getMessage());

				throw new LicenseException(decode(""));
			}

			return null;
		}
	}

	// Reverses the XOR obfuscation applied to string literals
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 81;
					break;
				default:
					key = 24;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
