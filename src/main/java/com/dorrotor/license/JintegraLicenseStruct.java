package com.dorrotor.license;

/** The fields of one product licence: type, date (ms since 1970), version token and usage limit. */
class JintegraLicenseStruct
{
	/**
	 * All fields start empty or zero until a licence fills them.
	 */
	protected String licenseType = "";
	protected String expiryDate = "";
	protected String period = "";
	protected int limit = 0;
}
