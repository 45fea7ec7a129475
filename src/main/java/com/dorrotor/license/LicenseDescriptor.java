package com.dorrotor.license;

/** The licence file's provider entry: the checker class, the name of its check method and the entry's attribute. */
class LicenseDescriptor
{
	/**
	 * All three start empty until the provider entry is read.
	 */
	protected String provider = "";
	protected String key = "";
	protected String attribute = "";
}
