package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * The <code>Messages</code> class holds the language-specific message strings.<p>
 * Each string is kept XOR-encoded and decoded when the class is loaded. If a translator is available
 * from <code>Manager</code>, every static string field is then replaced by its translation, looked up
 * by the name of the field.
 */

class Messages{

	public static String INTERNAL_ERROR_TRANSLATING 		= decodeString(""); //$NON-NLS-1$
	public static String RPC_BIND_ERROR 					= decodeString(""); //$NON-NLS-1$
	public static String RPC_BIND_PROTOCOL_ERROR 			= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_SEND_FAILED= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED= decodeString(""); //$NON-NLS-1$
	public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED= decodeString(""); //$NON-NLS-1$
	public static String RPC_EXPECTED_BIND_BUT_GOT 			= decodeString(""); //$NON-NLS-1$
	public static String RPC_FAULT_RECEIVED 				= decodeString(""); //$NON-NLS-1$
	public static String RPC_PROTOCOL_ERROR 				= decodeString(""); //$NON-NLS-1$
	public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED	= decodeString(""); //$NON-NLS-1$
	public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString(""); //$NON-NLS-1$
	public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT= decodeString(""); //$NON-NLS-1$
	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR= decodeString(""); //$NON-NLS-1$
	public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION= decodeString(""); //$NON-NLS-1$
	public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE= decodeString(""); //$NON-NLS-1$
	public static String STRUCTURE_NULL_ON_SECOND_PASS 		= decodeString(""); //$NON-NLS-1$
	public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS= decodeString(""); //$NON-NLS-1$
	public static String TERMINATING_WITH_EXCEPTION 		= decodeString(""); //$NON-NLS-1$
	public static String THREW_NULL_POINTER_EXCEPTION 		= decodeString(""); //$NON-NLS-1$
	public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY= decodeString(""); //$NON-NLS-1$
	public static String TKIND_NOT_SUPPORTED				= decodeString(""); //$NON-NLS-1$
	public static String TOO_MANY_DIMENSIONS 				= decodeString(""); //$NON-NLS-1$
	public static String TOO_MANY_SECURITY_BINDINGS 		= decodeString(""); //$NON-NLS-1$
	public static String TOO_MANY_STRING_BINDINGS 			= decodeString(""); //$NON-NLS-1$
	public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED= decodeString(""); //$NON-NLS-1$
	public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_CREATE_LOG_FILE 			= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_ESTABLISH_PURE_AUTH 		= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM= decodeString(""); //$NON-NLS-1$
	public static String UNABLE_TO_RECEIVE_CALLS 			= decodeString(""); //$NON-NLS-1$
	public static String UNADVISE_ON_AND_GAVE_ERROR 		= decodeString(""); //$NON-NLS-1$
	public static String UNCLAIMED_POINTER_IDS 				= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED 						= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_ERROR_AT_STAGE 			= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_ERROR_INVOKING 			= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_INVOKING 				= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU 	= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_USING 					= decodeString(""); //$NON-NLS-1$
	public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED= decodeString(""); //$NON-NLS-1$
	public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL= decodeString(""); //$NON-NLS-1$
	public static String UNIMPLEMENTED 						= decodeString(""); //$NON-NLS-1$
	public static String UNIMPLEMENTED_INVOCATION 			= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_ALIGNMENT_FOR 				= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_COM_INTERFACE 				= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_STRUCT_CLASS 				= decodeString(""); //$NON-NLS-1$
	public static String UNKNOWN_STRUCT_UUID 				= decodeString(""); //$NON-NLS-1$
	public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED= decodeString(""); //$NON-NLS-1$
	public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION= decodeString(""); //$NON-NLS-1$
	public static String VARIANT_NOT_SUPPORTED 				= decodeString(""); //$NON-NLS-1$
	public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER= decodeString(""); //$NON-NLS-1$
	public static String WRAPPER_AROUND 					= decodeString(""); //$NON-NLS-1$
	public static String EXECUTOR_UNEXPECTED_ERROR          = decodeString(""); //$NON-NLS-1$

	private static Translate translator = (Translate)Manager.get(
		Messages.ownerClass != null ? Messages.ownerClass : (Messages.ownerClass = loadClass(decodeString(""))), //$NON-NLS-1$
		Messages.defaultTranslatorType != null ? Messages.defaultTranslatorType : (Messages.defaultTranslatorType = loadClass(decodeString(""))));  //$NON-NLS-1$

	  // Reverses the XOR encoding of a message string
	  private static String decodeString(String a){
		char[]c=a.toCharArray();
		int i,length=c.length;
		for(i=0;i<length;i++)
		  switch(i%5){
			case 0:
			  c[i]=(char)(c[i]^101);
			  break;
			case 1:
			  c[i]=(char)(c[i]^83);
			  break;
			case 2:
			  c[i]=(char)(c[i]^27);
			  break;
			case 3:
			  c[i]=(char)(c[i]^57);
			  break;
			default:
			  c[i]=(char)(c[i]^112);
			  break;
		  }
		return new String(c);
	  }

	static {

		// Replace each message by its translation, keyed by the field's name

		if(translator != null){
			try{
				Field field[] = (Messages.ownerClass != null ? Messages.ownerClass : (Messages.ownerClass = loadClass(decodeString("")))).getDeclaredFields(); //$NON-NLS-1$

				for(int i = 0; (i == 0 && Dispatch.skipBoundsCheck) || i < field.length; ++i){
					String key = field[i].getName();
					Object value = field[i].get(null);
					if(value instanceof String){
						String message = (String)value;
						field[i].set(null, translator.textOf(key, message));
					}
				}
			}catch(Exception e){
				throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
			}
		}
	}

	// Convenience methods

		public static String translate(String original, Object arg0, Object arg1){
			return MessageFormat.format(original, new Object[]{arg0, arg1});
		}

		public static String translate(String original, Object arg0){
			try{
				return MessageFormat.format(original, new Object[]{arg0});
			}catch(Exception e){
				String empty = new String("");
				return MessageFormat.format(original, new Object[]{empty});
			}
		}

		public static String translate(String original, Object args[]){
				return MessageFormat.format(original, args);
			}

		public static String translate(String original, boolean arg){
				return MessageFormat.format(original, 
						new Object[]{new Boolean(arg)});
			}

		public static String translate(String original, int arg){
				return MessageFormat.format(original, new Object[]{new Integer(arg)});
			}

		public static String translate(String original, int arg0, int arg1){
			return MessageFormat.format(original, new Object[]{new Integer(arg0), new Integer(arg1)});
		}

		static Class ownerClass;
		static Class defaultTranslatorType;

		// Loads a class by name, turning a missing class into NoClassDefFoundError
		static Class loadClass(String name){
			try{ return Class.forName(name);}
			catch(ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
		}
}
