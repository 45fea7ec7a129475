/*
 * Serializes an object, turns the bytes into a string through a helper and hashes it, then looks
 * up a value and, when that value is non-empty, runs a JintegraLastCheck.IntChk on it.
 * Implementing Checkable lets instances pass SecureVector's type gate. Every exception inside
 * verify is logged and swallowed, so callers never see a failure.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class LicenseVerifier
  implements Checkable
{
  protected LicenseVerifier()
  {
  }
 
  protected void verify(Object s){
	  
	  try {
		  ByteArrayOutputStream bos = new ByteArrayOutputStream();

		  // The object must be Serializable; otherwise writeObject throws, and the exception is
		  // only logged.
		  new ObjectOutputStream(bos).writeObject(s);

		  String li = com.dorrotor.license.Acme.Crypto.a.c(bos.toByteArray());

		      JintegraHelpers.hash(li);

		      String test = null;

		      CheckState cs = (CheckState)Container.getValue(decode(""));

		      JintegraHelpers.inspect(this);

		      test = JintegraHelpers.lookup(decode(""));

		      if ((test != null) && (!test.equals("")))
		      {
		        // The check receives this verifier and the looked-up value.
		        final JintegraLastCheck.IntChk rc = new JintegraLastCheck.IntChk(this);
		        rc.value = test;

		        // Run the check in the background, or inline if no thread can be started
		        try
		        {
		          Thread runner = new Thread(rc);

		          // A daemon thread does not keep the JVM alive once other threads finish.
		          runner.setDaemon(true);
		          runner.start();
		        }
		        catch (Throwable ex)
		        {
		          // If the thread cannot be created or started, the check runs on the caller's
		          // thread so it still happens.
		          rc.run();
		        }
		      }

	  } catch (Exception e) {
	      JintegraHelpers.logError(e);
	  }
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 126;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 9;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 118;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
