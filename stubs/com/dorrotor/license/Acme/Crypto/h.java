/* Stand-in for the third-party crypto library's SHA-1 hash (com.dorrotor.license.Acme.Crypto), on the JDK. */
package com.dorrotor.license.Acme.Crypto;

public class h extends g
{
	public h()
	{
		super("SHA-1");
	}
}
