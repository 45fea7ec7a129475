package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class ErrorMessages
{
	public static String INTERNAL_ERROR_TRANSLATING = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decode ( "" );

	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decode ( "" );

	public static String RPC_EXPECTED_BIND_BUT_GOT = decode ( "" );

	public static String RPC_FAULT_RECEIVED = decode ( "" );

	public static String RPC_PROTOCOL_ERROR = decode ( "" );

	public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decode ( "" );

	public static String SECURITY_EXCEPTION_OPENING_SOCKET = decode ( "" );

	public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decode ( "" );

	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decode ( "" );

	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decode ( "" );

	public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decode ( "" );

	public static String STRUCTURE_NULL_ON_SECOND_PASS = decode ( "" );

	public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decode ( "" );

	public static String TERMINATING_WITH_EXCEPTION = decode ( "" );

	public static String THREW_NULL_POINTER_EXCEPTION = decode ( "" );

	public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decode ( "" );

	public static String TKIND_NOT_SUPPORTED = decode ( "" );

	public static String TOO_MANY_DIMENSIONS = decode ( "" );

	public static String TOO_MANY_SECURITY_BINDINGS = decode ( "" );

	public static String TOO_MANY_STRING_BINDINGS = decode ( "" );

	public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decode ( "" );

	public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decode ( "" );

	public static String UNABLE_TO_CREATE_LOG_FILE = decode ( "" );

	public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decode ( "" );

	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decode ( "" );

	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decode ( "" );

	public static String UNABLE_TO_RECEIVE_CALLS = decode ( "" );

	public static String UNADVISE_ON_AND_GAVE_ERROR = decode ( "" );

	public static String UNCLAIMED_POINTER_IDS = decode ( "" );

	public static String UNEXPECTED = decode ( "" );

	public static String UNEXPECTED_ERROR_AT_STAGE = decode ( "" );

	public static String UNEXPECTED_ERROR_INVOKING = decode ( "" );

	public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decode ( "" );

	public static String UNEXPECTED_INVOKING = decode ( "" );

	public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decode ( "" );

	public static String UNEXPECTED_USING = decode ( "" );

	public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decode ( "" );

	public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decode ( "" );

	public static String UNIMPLEMENTED = decode ( "" );

	public static String UNIMPLEMENTED_INVOCATION = decode ( "" );

	public static String UNKNOWN_ALIGNMENT_FOR = decode ( "" );

	public static String UNKNOWN_COM_INTERFACE = decode ( "" );

	public static String UNKNOWN_STRUCT_CLASS = decode ( "" );

	public static String UNKNOWN_STRUCT_UUID = decode ( "" );

	public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decode ( "" );

	public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decode ( "" );

	public static String VARIANT_NOT_SUPPORTED = decode ( "" );

	public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decode ( "" );

	public static String WRAPPER_AROUND = decode ( "" );

	public static String EXECUTOR_UNEXPECTED_ERROR = decode ( "" );

	private static Translate translator = (Translate) Manager.get ( ErrorMessages.resourceClass == null ? ( ErrorMessages.resourceClass = loadClass ( decode ( "" ) ) ) : ErrorMessages.resourceClass,
	 ErrorMessages.managerClass == null ? ( ErrorMessages.managerClass = loadClass ( decode ( "" ) ) ) : ErrorMessages.managerClass );
	static Class resourceClass;
	static Class managerClass;

	// replaces each message constant with its translated text, if a translator is available
	static
	{
		if ( translator != null )
		{
			try
			{
				Field fields[] = ( resourceClass == null ? resourceClass = loadClass ( decode ( "" ) ) : resourceClass).getDeclaredFields ( );
				for ( int i = 0; i < fields.length; i ++ )
				{
					String key = fields[i].getName ( );
					Object o = fields[i].get ( null );
					if ( o instanceof String )
					{
						String defaultMessage = (String) o;
						fields[i].set ( null, translator.textOf ( key, defaultMessage ) );
					}
				}

			}
			catch ( Exception ex )
			{
				throw new RuntimeException ( INTERNAL_ERROR_TRANSLATING + ex );
			}
		}
	}

	public static String translate ( String pattern, Object arg )
	{
		try
		{
			return MessageFormat.format ( pattern, arg );
		}
		catch ( Exception e )
		{
			String fallback = new String ( "" );
			return MessageFormat.format ( pattern, fallback );
		}
	}

	public static String translate ( String pattern, boolean arg )
	{
		return MessageFormat.format ( pattern, new Boolean ( arg ) );
	}

	public static String translate ( String pattern, int arg )
	{
		return MessageFormat.format ( pattern, new Integer ( arg ) );
	}

	public static String translate ( String pattern, int arg1, int arg2 )
	{
		return MessageFormat.format ( pattern, new Integer ( arg1 ), new Integer ( arg2 ) );
	}

	public static String translate ( String pattern, Object arg1, Object arg2 )
	{
		return MessageFormat.format ( pattern, arg1, arg2 );
	}

	public static String translate ( String pattern, Object[] args )
	{
		return MessageFormat.format ( pattern, args );
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName ( name );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError ( e.getMessage ( ) );
		}
	}

	// XORs each character with a key that repeats every five characters
	private static String decode ( String s )
	{
		char[] chars = s.toCharArray ( );
		int length = chars.length;
		for ( int i = 0; i < length; i ++ )
		{
			int index = i;
			char ch = chars[index];
			int key;
			switch ( i % 5 )
			{
				case 0:
					key = 33;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 74;
					break;
			}
			chars[index] = (char) ( ch ^ key );
		}
		return new String ( chars );
	}
}
