package com.dorrotor.license;

/** Loads the licence of a product and hands out its holder; LicenseManagerFactory creates one by name. */
public interface LicenseManager
{
	/**
	 * Implementations read the licence of their product here.
	 */
	void loadLicense();

	LicenseHolder createLicenseHolder();
}
