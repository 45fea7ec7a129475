/*
 * Decides whether the program may run, using the license records that Container holds under a
 * decoded key. doCheck first appends each record's text to output. It then picks a record by
 * licensee name through selectLicense, or falls back to findValidLicense, and applies version,
 * probe-class, type and expiry checks, throwing LicenseException when one fails. For some license
 * types it prints a one-time banner, guarded by the static bannerShown flag, and starts a daemon
 * thread that runs run() and ends the process later.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Config;
import com.lantelio.jintegra.Version;

import java.io.Serializable;

class JintegraLicenseChecker extends LicenseChecker implements LicenseCheck, Serializable, Runnable
{
	/**
	 * Starts true and is cleared by whichever banner method prints first, so later calls on any
	 * instance print nothing until the class is loaded again.
	 */
	private static boolean bannerShown = true;

	protected JintegraLicenseChecker()
	{
	}

	public boolean doCheck(StringBuffer machine, StringBuffer output)
	{
		try
		{
			new JintegraLicenseManager();
			SecureVector licenses = (SecureVector) Container.getValue(decode2(""));
			for (int i = 0; i < licenses.size(this); i++)
			{
				JintegraProductSpecificLicenseImpl product =
					(JintegraProductSpecificLicenseImpl) licenses.elementAt(this, i);

				output.append(product.toString());
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the records, such as a null list or an element of another
			// class, prints three messages and ends the JVM with status 0 instead of throwing.
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.exit(0);
		}

		// A null result means no record matched the licensee name, so control skips to the
		// fallback search at the end of the method.
		JintegraProductSpecificLicenseImpl bestFit = selectLicense();
		if (null != bestFit)
		{
			checkVersion(bestFit);
			checkBlockedClasses(bestFit);

			// Only this license type goes through the expiry test; isExpired receives the seat
			// count as well as the expiry date.
			if (bestFit.licenseData.licenseType.equals(this.decode2("")))
			{
				if (!isExpired(bestFit.licenseData.expiryDate, bestFit.seatCount))
				{
					showBannerWithCount(bestFit);
					recordUsage();
					startExitTimer();
					return true;
				}

				// The selected license has expired: fall back to another valid one
				JintegraProductSpecificLicenseImpl fallback = findValidLicense();
				if (null == fallback)
				{
					throw new LicenseException(this.decode2(""));
				}
				// The fallback record is rejected outright when its licensee name matches this
				// decoded value, before its type is looked at.
				if (fallback.licenseeName.equals(this.decode2("")))
				{
					throw new LicenseException(this.decode2(""));
				}
				if (fallback.licenseData.licenseType.equals(this.decode2("")))
				{
					if (isExpired(fallback.licenseData.expiryDate, fallback.seatCount))
					{
						throw new LicenseException(this.decode2(""));
					}
					// This path starts the exit timer but returns without calling recordUsage,
					// unlike the other successful paths.
					showBannerWithCount(fallback);
					startExitTimer();
					return true;
				}
			}

			// Also reached when the fallback record has another type; that case skips the exit
			// timer and reaches recordUsage below.
			if (bestFit.licenseData.licenseType.equals(this.decode2("")))
			{
				showBanner(bestFit);
			}
			recordUsage();
			return true;
		}

		// Without a name match, the search goes by key through findValidLicense, which returns
		// null when no key is accepted.
		bestFit = findValidLicense();

		if (null == bestFit)
		{
			throw new LicenseException(this.decode2(""));
		}

		checkVersion(bestFit);

		if (bestFit.licenseeName.equals(this.decode2("")))
		{
			throw new LicenseException(this.decode2(""));
		}

		String type = bestFit.licenseData.licenseType;

		if (type.equals(this.decode2("")))
		{
			if (isExpired(bestFit.licenseData.expiryDate, bestFit.seatCount))
			{
				throw new LicenseException(this.decode2(""));
			}
			showBannerWithCount(bestFit);
		}

		recordUsage();

		return true;
	}

/**
 *  Returns the first license whose licensee name matches, or null if none
 *  does.
 */
	private JintegraProductSpecificLicenseImpl selectLicense()
	{
		SecureVector findLicensesRes;
		findLicensesRes = (SecureVector) Container.getValue(this.decode2(""));
		for (int i = 0; i < findLicensesRes.size(this); i++)
		{
			JintegraProductSpecificLicenseImpl p =
				(JintegraProductSpecificLicenseImpl) findLicensesRes.elementAt(this,
					i);

			if (p.licenseeName.equals(this.decode2("")))
			{
				return p;
			}
		}

		return null;
	}

  /**
   * rejects licenses that are older than the running version's release
   */
	private void checkVersion(JintegraProductSpecificLicenseImpl p)
	{
		int relDays = JintegraHelpers.parseVersion(
			Version.getVersion());

		// Equal day counts pass; with relDays 100, a license whose ageInDays is 100 is accepted
		// and one with 99 is rejected.
		if (p.ageInDays < relDays)
		{
			StringBuffer buf = new StringBuffer();
			buf.append(this.decode2("")).append(p.licenseData.
				period).append(this.decode2("")).append(
					Version.getVersion()).append(this.decode2("")).append(this.decode2(""));

			throw new LicenseException(buf.toString());
		}
	}

  /**
   * verifies that no blocked classes were found
   */
	private void checkBlockedClasses(JintegraProductSpecificLicenseImpl p)
	{
		String type = p.licenseData.licenseType;
		// This match ignores case, unlike the exact equals used on license types in doCheck;
		// records of any other type skip the probes.
		if (type.equalsIgnoreCase(this.decode2("")))
		{
			if (hasFirstProbeClass())
			{
				throw new LicenseException(this.decode2(""));
			}
			if (hasSecondProbeClass())
			{
				throw new LicenseException(this.decode2(""));
			}
			if (hasThirdProbeClass())
			{
				throw new LicenseException(this.decode2(""));
			}
		}
	}

	// true when the class can be found by the system class loader
	private boolean hasFirstProbeClass()
	{
		try
		{
			// Passing false looks the class up without running its static initializer, so probing
			// has no side effects in the probed class.
			Class.forName(this.decode2(""),
				false, ClassLoader.getSystemClassLoader());
			return true;
		}
		catch (ClassNotFoundException cnfe)
		{
		}
		return false;
	}


	private boolean hasSecondProbeClass()
	{
		try
		{
			Class.forName(this.decode2(""),
				false, ClassLoader.getSystemClassLoader());
			return true;
		}
		catch (ClassNotFoundException cnfe)
		{
		}
		return false;
	}


	private boolean hasThirdProbeClass()
	{
		try
		{
			Class.forName(this.decode2(""),
				false, ClassLoader.getSystemClassLoader());
			return true;
		}
		catch (ClassNotFoundException cnfe)
		{
		}
		return false;
	}


	/**
	 * Scans in list order and returns the first record whose license type matches, or null when
	 * none does or the list is empty.
	 */
	private JintegraProductSpecificLicenseImpl findLicenseByCode()
	{
		SecureVector licenses =
			(SecureVector) Container.getValue(this.decode2(""));

		for (int i = 0; i < licenses.size(this); i++)
		{
			JintegraProductSpecificLicenseImpl p =
				(JintegraProductSpecificLicenseImpl) licenses.elementAt(this,
					i);

			if (p.licenseData.licenseType.equals(this.decode2("")))
			{
				return p;
			}
		}
		return null;
	}



	private JintegraProductSpecificLicenseImpl findValidLicense()
	{
		JintegraProductSpecificLicenseImpl p;

		collectStackTrace();

		SecureVector licenses =
			(SecureVector) Container.getValue(this.decode2(""));

		for (int i = 0; i < licenses.size(this); i++)
		{
			p = (JintegraProductSpecificLicenseImpl) licenses.elementAt(this, i);

			String ln = p.licenseeName;
			String key;
			// Only records whose licensee name equals one of two decoded values are considered;
			// containsEntry then decides by key, and the first accepted record in list order wins.
			if ((ln.equals(this.decode2(""))) || (ln.equals(this.decode2(""))))
			{
				key = p.licenseKey;
			}
			else {
				continue;
			}
			if (containsEntry(key))
			{
				return p;
			}
		}
		return null;
	}



	private void showBanner(JintegraProductSpecificLicenseImpl p)
	{
		if (bannerShown)
		{
			System.err.println("\n");
			Config.printBanner();
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			bannerShown = false;
		}
	}


	private void showBannerWithCount(JintegraProductSpecificLicenseImpl p)
	{
		if (bannerShown)
		{
			// The day count is computed before printing and fills the middle line of the banner.
			int days = daysSince(p.licenseData.expiryDate);
			System.err.println("\n");
			Config.printBanner();
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2("") +
				days + this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			bannerShown = false;
		}
	}

  // Starts a daemon thread that ends the process after two hours
	private void startExitTimer()
	{
		// A Throwable from creating or starting the thread is swallowed, so the license check
		// still succeeds, just without the timer.
		try
		{
			Thread exitThread = new Thread(this);
			// Daemon status lets the JVM exit normally if the program finishes before the timer
			// fires.
			exitThread.setDaemon(true);
			exitThread.start();
		}
		catch (Throwable e)
		{
			return;

		}
	}

	private void recordUsage()
	{
		LicenseReporter lv = new LicenseReporter();
		lv.reportUsage(this);
	}

	public void run()
	{
		try
		{
			// 7,200,000 ms is two hours; an interrupt during the sleep lands in the empty catch
			// and skips the messages and the exit.
			Thread.sleep(7200000);
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.err.println(this.decode2(""));
			System.exit(0);
		}
		catch (Exception e)
		{
		}
	}

	private static String decode2(String s)
	{
		char[] data = s.toCharArray();
		char[] passc = { 0, 0, 0, 0, 0 };

		for (int i = 0, len = data.length; i < len; i++)
		{
			// Each character is XORed with the key entry at index i % 5, so the key repeats every
			// five characters; character 7 uses entry 2.
			data[i] = (char) (data[i] ^ passc[ (int) (i % 5)]);
		}
		return new String(data);
	}


}
