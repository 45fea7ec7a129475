package com.lantelio.jintegra;

class ErrorMessages
{
    static Class resourceClass;

	public static String _0X8009001AL = unscramble("");
	public static String _0X8009001BL = unscramble("");
	public static String _0X8009001CL = unscramble("");
	public static String _0X8009001DL = unscramble("");
	public static String _0X8009001EL = unscramble("");
	public static String _0X8009001FL = unscramble("");
	public static String _0X80090020L = unscramble("");
	public static String _0X80090021L = unscramble("");

	public static String _0X800B0001L = unscramble("");
	public static String _0X800B0002L = unscramble("");
	public static String _0X800B0003L = unscramble("");
	public static String _0X800B0004L = unscramble("");
	public static String _0X800B0005L = unscramble("");
	public static String _0X800B0006L = unscramble("");
	public static String _0X800B0007L = unscramble("");
	public static String _0X800B0008L = unscramble("");
	public static String _0X800B0009L = unscramble("");
	public static String _0X800B000AL = unscramble("");
	public static String _0X800B000BL = unscramble("");

	public static String _0X800B0100L = unscramble("");
	public static String _0X800B0101L = unscramble("");
	public static String _0X800B0102L = unscramble("");
	public static String _0X800B0103L = unscramble("");
	public static String _0X800B0104L = unscramble("");
	public static String _0X800B0105L = unscramble("");
	public static String _0X800B0106L = unscramble("");
	public static String _0X800B0107L = unscramble("");
	public static String _0X800B0108L = unscramble("");
	public static String _0X800B0109L = unscramble("");
	public static String _0X800B010AL = unscramble("");

	public static String ADVISE_ON_AND_GAVE_EXCEPTION = unscramble("");
	public static String AFTER_OBJECT_NOT_FOUND = unscramble("");
	public static String ALL_LOCAL_PORTS_ARE_IN_USE = unscramble("");
	public static String ARGUMENT_NOT_COM_OBJECT = unscramble("");
	public static String ARGUMENT_NOT_REMOTE_OBJECT = unscramble("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = unscramble("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = unscramble("");
	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = unscramble("");
	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = unscramble("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = unscramble("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION = unscramble("");
	public static String ATTEMPT_TO_CONVERT_DISPATCH_TO = unscramble("");
	public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ = unscramble("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED = unscramble("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED = unscramble("");
	public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE = unscramble("");
	public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY = unscramble("");
	public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ = unscramble("");
	public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD = unscramble("");
	public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER = unscramble("");
	public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ = unscramble("");
	public static String ATTEMPT_TO_RELEASE_ALL_TWICE = unscramble("");
	public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT = unscramble("");
	public static String ATTEMPT_TO_RELEASE_NON_EXISTENT = unscramble("");
	public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES = unscramble("");
	public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ = unscramble("");
	public static String ATTEMPT_TO_SET_NATIVE_MODE = unscramble("");
	public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = unscramble("");
	public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE = unscramble("");
	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = unscramble("");
}
