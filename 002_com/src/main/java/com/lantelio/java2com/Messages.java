/*
 * Holds the program's user-facing texts as public static String fields, each set by decodeString
 * when the class loads, and formats them with arguments through MessageFormat. Class
 * initialization runs the field initializers in source order: first every text, then the
 * translator lookup through Manager.get with two classes found by name. If a translator comes
 * back, the static block walks the declared fields of the class held in managerClass and replaces
 * each String value with the translator's text for that field's name. Callers read the fields
 * directly and pass them as patterns to the translate overloads.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages
{
    /**
     * Each text is public, static and non-final, so the static block can overwrite it by
     * reflection after its initializer has run.
     */
    public static String PRODUCT_VERSION                 =decodeString("");
    public static String ABOUT                           =decodeString("");
    public static String ABOUT_COPYRIGHT_1               =decodeString("");
    public static String ABOUT_COPYRIGHT_2               =decodeString("");
    public static String ABOUT_DIALOG_TITLE              =decodeString("");
    public static String ABOUT_PRODUCT_NAME              =decodeString("");
    public static String ABOUT_TOOL_NAME                 =decodeString("");
    public static String ADD                             =decodeString("");
    public static String ADD_CLASS_NAME_MAP              =decodeString("");
    public static String ADD_MEMBER_NAME_MAP             =decodeString("");
    public static String ADDING_TYPE                     =decodeString("");
    public static String ANALYZING_CLASS                 =decodeString("");
    public static String AUTO_SAVE_SETTINGS_ON_EXIT      =decodeString("");
    public static String CANCEL                          =decodeString("");
    public static String CANNOT_FIND_WRAPPER_FOR         =decodeString("");
    public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE=decodeString("");
    public static String CHAR_EXPECTED                   =decodeString("");
    public static String CLASS_DIALOG_TITLE              =decodeString("");
    public static String CLOSE                           =decodeString("");
    public static String CLOSE_TAG_NAME_NOT_MATCHED      =decodeString("");
    public static String COM_NAME                        =decodeString("");
    public static String COMPANY                         =decodeString("");
    public static String CONTACT_EMAIL                   =decodeString("");
    public static String CREATING_TYPE_LIB               =decodeString("");
    public static String CREATING_WRAPPER_FOR            =decodeString("");
    public static String DUMP_ANALYSIS                   =decodeString("");
    public static String EXISTING_CLASSES_INTERFACES     =decodeString("");
    public static String EXISTING_NAME_CHANGES           =decodeString("");
    public static String GENERATE                        =decodeString("");
    public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE=decodeString("");
    public static String INTERNAL_ERROR_TRANSLATING      =decodeString("");
    public static String JAVA_CLASS_INTERFACE            =decodeString("");
    public static String JAVA_CLASSES_AND_INTERFACES     =decodeString("");
    public static String LICENSE_CODE                    =decodeString("");
    public static String LICENSE_INFORMATION             =decodeString("");
    public static String LOAD                            =decodeString("");
    public static String LOAD_LICENSE_DIALOG_TITLE       =decodeString("");
    public static String LOAD_SETTINGS                   =decodeString("");
    public static String LOAD_SETTINGS_DIALOG_TITLE      =decodeString("");
    public static String MAIN_DIALOG_TITLE               =decodeString("");
    public static String MAIN_HELP_MESSAGE               =decodeString("");
    public static String MEMBER                          =decodeString("");
    public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD=decodeString("");
    public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC=decodeString("");
    public static String NAME_EXPECTED                   =decodeString("");
    public static String NAME_OF_GENERATED_IDL_FILE      =decodeString("");
    public static String NAMES                           =decodeString("");
    public static String NAMES_DIALOG_TITLE              =decodeString("");
    public static String NEW_NAME                        =decodeString("");
    public static String OK                              =decodeString("");
    public static String OUTPUT_DIRECTORY                =decodeString("");
    public static String OUTPUT_DIRECTORY_DIALOG_TITLE   =decodeString("");
    public static String REMOVE                          =decodeString("");
    public static String REMOVE_SELECTED                 =decodeString("");
    public static String SAVE                            =decodeString("");
    public static String SAVE_LICENSE_DIALOG_TITLE       =decodeString("");
    public static String SAVE_SETTINGS                   =decodeString("");
    public static String SAVE_SETTINGS_DIALOG_TITLE      =decodeString("");
    public static String SETTINGS_FILE_NOT_EXIST         =decodeString("");
    public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED=decodeString("");
    public static String SETTINGS_LOADED_FROM            =decodeString("");
    public static String SETTINGS_SAVED_TO               =decodeString("");
    public static String THERE_WERE_WARNINGS             =decodeString("");
    public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED =decodeString("");
    public static String TYPE_LIBRARY_NAME_NO_WHITESPACE =decodeString("");
    public static String UNEXPECTED_EXCEPTION             =decodeString("");
    public static String UNEXPECTED_EXCEPTION_TEXT       =decodeString("");
    public static String UNKNOWN_TH                    =decodeString("");
    public static String WAS_GENERATED_BY_COM2JAVA       =decodeString("");
    public static String YES                             =decodeString("");
    /**
     * Caches for the classes resolved by classForName; the translator lookup and the static block
     * fill managerClass on first use and reuse it afterwards, but a null left by a failed lookup
     * makes the next use look it up again.
     */
    static Class managerClass; 
    static Class translateClass; 
    /**
     * The result is cast to Translate; when it is null, the static block below does nothing and
     * every text keeps its decoded value.
     */
    private static Translate translator=(Translate)Manager.get(managerClass==null?(managerClass=classForName(decodeString(""))):managerClass,translateClass==null?(translateClass=classForName(decodeString(""))):translateClass);

    /**
     * Must stay below the translator field; placed earlier, it would see translator still null and
     * skip translation.
     */
    static
    {
        if (translator!=null)
        {
            try
            {
                // get(null) and set(null, ...) address static fields, and only values that are
                // Strings are passed to textOf, with the field's name as the key.
                Field[]fields=(managerClass==null?(managerClass=classForName(decodeString(""))):managerClass).getDeclaredFields(); 
                for (int i=0;i<fields.length;i++)
                {
                    String fieldName=fields[i].getName();
                    Object o=fields[i].get(null);

                    if (o instanceof String)
                    {
                        String fieldStr=(String)o;

                        fields[i].set(null,translator.textOf(fieldName,fieldStr));
                    }
                }
            }
            catch (Exception e)
            {
                // Any reflection or translator failure aborts class initialization, which the
                // runtime reports as ExceptionInInitializerError; the message is the
                // INTERNAL_ERROR_TRANSLATING text followed by the exception's toString.
                throw new RuntimeException(new StringBuffer().append(INTERNAL_ERROR_TRANSLATING).append(e).toString());
            }
        }
    }

    /**
     * Fills {0} of pattern i with s; for example, "Adding {0}" with "Foo" gives "Adding Foo".
     */
    public static String translate(String i,Object s)
    {
        return MessageFormat.format(i,s);
    }

    /**
     * Boxes b, so {0} prints as true or false.
     */
    public static String translate(String i,boolean b)
    {
        return MessageFormat.format(i,new Boolean(b));
    }

    /**
     * Boxes n; MessageFormat renders numbers with the default locale's grouping, so 12345 appears
     * as 12,345 in an English locale.
     */
    public static String translate(String i,int n)
    {
        return MessageFormat.format(i,new Integer(n));
    }

    /**
     * Fills {0} with n1 and {1} with n2; for example, "{0} of {1}" with 3 and 7 gives "3 of 7".
     */
    public static String translate(String i,int n1,int n2)
    {
        return MessageFormat.format(i,new Integer(n1),new Integer(n2));
    }

    /**
     * Two-value form, used for instance for CLOSE_TAG_NAME_NOT_MATCHED with the found and expected
     * tag names.
     */
    public static String translate(String i,Object s1,Object s2)
    {
        return MessageFormat.format(i,s1,s2);
    }

    /**
     * Passes the array as the whole argument list, so s[0] fills {0}, s[1] fills {1} and so on.
     */
    public static String translate(String i,Object[]s)
    {
        return MessageFormat.format(i,s);
    }

    /**
     * Returns null instead of throwing when the class cannot be found, so callers must cope with a
     * null Class.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name); 
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, cycling through five fixed
     * values; because XOR undoes itself, running the result through again gives back the input.
     * Example: code 65 at index 0 becomes 65 ^ 100 = 37, and index 5 uses that same key again.
     */
    private static String decodeString(String s)
    {
        char[]ret=s.toCharArray();

        for (int i=0,k=ret.length;i<k;i++)
        {
            int key;

            switch (i%5)
            {
            case 0:
            {
                key=100;
                break;
            }
            case 1:
            {
                key=12;
                break;
            }
            case 2:
            {
                key=28;
                break;
            }
            case 3:
            {
                key=112;
                break;
            }
            default:
            {
                key=73;
                break;
            }
            }
            ret[i]=((char)(ret[i]^key));
        }
        return new String(ret);
    }
}
