/*
 * Loads license data from the path and stream supplied by JintegraHelpers and builds a
 * LicenseHolder from the CheckState that Container stores. createLicense instantiates the provider
 * class named in that state, serializes the instance to compute a digest it passes to
 * JintegraHelpers, and then initializes the holder with the instance and the state's context.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

class JintegraLicenseManager implements LicenseManager
{
	protected JintegraLicenseManager()
	{
	}


	public void loadLicenseData()
	{
		String licdir = JintegraHelpers.getLicensePath();
		InputStream license = JintegraHelpers.getLicenseStream();
		if (null == licdir)
		{
			throw new LicenseException(this.decode(""));
		}

		JintegraLicParser p = new JintegraLicParser();
		p.load(licdir, license);
	}

	public LicenseHolder createLicense()
	{
		LicenseHolder lc = new LicenseHolder();

		CheckState status = (CheckState) Container.getValue(
			this.decode(""));
		Object product = null;

		try
		{
			Class c = Class.forName(status.provider);
			// newInstance needs an accessible no-argument constructor, and writeObject fails
			// unless the instance is serializable; either failure is caught below.
			product = c.newInstance();
			// record a digest of the serialized provider
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(product);
			JintegraHelpers.setProviderDigest(com.dorrotor.license.Acme.Crypto.a.c(baos.toByteArray()));
		}
		catch (Throwable ex)
		{
			// Every Throwable, including errors from class loading, is logged and then replaced by
			// a LicenseException carrying a decoded message.
			JintegraHelpers.logError(ex);
			throw new LicenseException(this.decode(""));
		}

		lc.init(product, status.context);
		return lc;
	}



	private static String decode(String s)
	{
		char[] data = s.toCharArray();
		char[] passc = { 0, 0, 0, 0, 0 };

		for (int i = 0, len = data.length; i < len; i++)
		{
			data[i] = (char) (data[i] ^ passc[ (int) (i % 5)]);
		}
		return new String(data);
	}


}
