/*
 * A thread whose run logs one info message, calls Cleaner.releaseAll, then logs another. The
 * second message is only logged if releaseAll returns normally.
 */
package com.lantelio.jintegra;

class ShutdownHook extends Thread
{
  public void run ()
  {
    Log.info (decryptString(""));

    Cleaner.releaseAll ();

    Log.info (decryptString(""));
  }

  /**
   * XORs each character with one of five constants, selected by its index modulo 5; applying it
   * twice gives back the input.
   */
  private static String decryptString(String encryptedString)
  {
    char[] chars = encryptedString.toCharArray();
    int charsLength = chars.length;
    for(int i = 0; i < charsLength; i++) {
        switch(i % 5) {
            case 0 :
                chars[i] = (char)(chars[i] ^ 74);
                break;
            case 1 :
                chars[i] = (char)(chars[i] ^ 24);
                break;
            case 2 :
                chars[i] = (char)(chars[i] ^ 17);
                break;
            case 3 :
                chars[i] = (char)(chars[i] ^ 118);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 1);
                break;
        }
    }

    return new String(chars);
}
}
