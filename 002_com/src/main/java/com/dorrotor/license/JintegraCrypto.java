package com.dorrotor.license;

class JintegraCrypto
{

	protected com.dorrotor.license.Acme.Crypto.d cipher = null;

	protected JintegraCrypto(String key)
	{
		cipher = new com.dorrotor.license.Acme.Crypto.d(key);
	}

	protected String encrypt(String message)
	{
		int debugFlag = LicenseException.debugFlag;
		int messageLength = message.length();
		int remainder = messageLength % 8;
		int numDecryptionRounds = remainder;
		if(debugFlag == 0)
		{
			if(numDecryptionRounds > 0)
				messageLength += 8 - remainder;
			numDecryptionRounds = messageLength / 8;
		}
		byte[] cipherBlock = new byte[messageLength];
		com.dorrotor.license.Acme.Crypto.a.a(cipherBlock);
		byte[] cipherBuf = new byte[messageLength];
		com.dorrotor.license.Acme.Crypto.a.a(cipherBuf);
		com.dorrotor.license.Acme.Crypto.a.a(message.getBytes(), cipherBuf);
		// With the flag set, the first block is processed before the bound is checked.
		boolean skipCheck = debugFlag != 0;
		int decryptionRound = 0;
		while(skipCheck || decryptionRound < numDecryptionRounds)
		{
			skipCheck = false;
			cipher.a(cipherBuf, decryptionRound * 8, cipherBlock, decryptionRound * 8);
			decryptionRound++;
		}
		String crypt = com.dorrotor.license.Acme.Crypto.a.c(cipherBlock);
		return crypt;
	}

	protected String decrypt(String encryptedString)
	{
		byte[] cryptBuf = com.dorrotor.license.Acme.Crypto.a.a(
		                      removeLeadingAndTrailingCharacters(encryptedString));
		int cryptLen = cryptBuf.length;
		int numRounds = cryptLen / 8;
		byte[] cipherBuf = new byte[cryptLen];
		com.dorrotor.license.Acme.Crypto.a.a(cipherBuf);
		// With the flag set, the first block is processed before the bound is checked.
		boolean skipCheck = LicenseException.debugFlag != 0;
		int decryptionRound = 0;
		while(skipCheck || decryptionRound < numRounds)
		{
			skipCheck = false;
			cipher.b(cryptBuf, decryptionRound * 8, cipherBuf, decryptionRound * 8);
			decryptionRound++;
		}
		String decrypt = com.dorrotor.license.Acme.Crypto.a.e(cipherBuf);
		return decrypt;
	}

	private String removeLeadingAndTrailingCharacters(String item)
	{
		return item.substring(1, item.length() - 1);
	}

}
