/* Stand-in for the third-party crypto library's MD5 hash (com.dorrotor.license.Acme.Crypto), on the JDK. */
package com.dorrotor.license.Acme.Crypto;

public class i extends g
{
	public i()
	{
		super("MD5");
	}
}
