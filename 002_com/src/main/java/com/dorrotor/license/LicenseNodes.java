/*
 * Constants naming license-document nodes and attributes, plus methods for an element that formats
 * a key and value and reports a name and a count.
 */
package com.dorrotor.license;

public interface LicenseNodes {
	// top-level node name
	public static final String NODE_PROVIDER = "";
	public static final String NODE_PROVIDER_VAL = "";

	public static final String NODE_LICENSEE = "";

	public static final String NODE_PRODUCT = "";
	public static final String NODE_PRODUCT_ATTR_NAME = "";
	public static final String NODE_PRODUCT_ATTR_ID = "";

	public static final String NODE_INSTALLED_PRODUCTS = "";

	public static final String NODE_LICENSE = "";

	public static final String NODE_SERIAL = "";

	public String format(String key, Object val);

	public String getName();

	public int getCount();
}
