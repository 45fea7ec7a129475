package com.dorrotor.license;

class JintegraConstants implements LicenseNodes
{
	private final String firstText = decodeString("");
	private final String secondText = decodeString("");
	private final String thirdText = decodeString("");
	private final String fourthText = decodeString("");
	private final String fifthText = decodeString("");
	private final String sixthText = "";
	private final String seventhText = "";
	
	// default values are empty strings
	protected static final String firstMessage = "";
	protected static final String secondMessage = "";
	protected static final String thirdMessage = "";
	protected static final String fourthMessage = "";
	protected static final String fifthMessage = "";
	protected static final String sixthMessage = "";
	protected static final String seventhMessage = "";
	protected static final String eighthMessage = "";
	protected static final String ninthMessage = "";
	protected static final String tenthMessage = "";
	protected static final String eleventhMessage = "";
	protected static final String twelfthMessage = "";
	protected static final String thirteenthMessage = "";
	protected static final String fourteenthMessage = "";
	protected static final String fifteenthMessage = "";
	protected static final String sixteenthMessage = "";
	
	// default values are integers
	protected static final int majorVersion = 2;
	protected static final int minorVersion = 1;

	// default value is empty string
	public static final String DEFAULT_MESSAGE = "";

	public String format(String key, Object obj)
	{
		if(!(obj instanceof LicenseCheck))
			throw new RuntimeException(decodeString(""));
		// The second character of the key selects the text.
		switch(key.charAt(1))
		{
			case 'A':
				return decodeString("");
			case 'B':
				return decodeString("");
			case 'C':
				return decodeString("");
			case 'D':
				return decodeString("");
			case 'E':
				return decodeString("");
			case 'F':
				return "";
			case 'G':
				return "";
			default:
				return "";
		}
	}

	public String getName()
	{
		return decodeString("");
	}

	public int getCount()
	{
		return 2;
	}

	private static String decodeString(String message)
	{
		char[] keyWords = { '/', '5', 'd', 'G', 'l' };
		char[] messageChars = message.toCharArray();
		int messageLength = messageChars.length;
		for(int i = 0; i < messageLength; i++)
			messageChars[i] = (char) (messageChars[i] ^ keyWords[i % 5]);
		return new String(messageChars);
	}

	protected static final String seventeenthMessage = "";
	protected static final String eighteenthMessage = "";
	protected static final String nineteenthMessage = "";

}
