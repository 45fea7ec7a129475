/*
 * Sends a usage report. The given object is serialized and its bytes passed to a digest step, then
 * the payload is loaded and a key is looked up. Only when that key is non-empty does it POST the
 * key, the local host address and the host name over HTTP, discarding the response. Network
 * failures are swallowed silently, and earlier exceptions are logged.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

public class LicenseReporter implements LicenseCheck {
   protected LicenseReporter() {
   }

   protected void reportUsage(Object o) {
      try {
         ByteArrayOutputStream bs = new ByteArrayOutputStream();
         // The object must be Serializable, or writeObject throws and the outer catch logs it.
         new ObjectOutputStream(bs).writeObject(o);
         JintegraHelpers.digest(com.dorrotor.license.Acme.Crypto.a
                  .c(bs.toByteArray()));
         Object o2 = null;
         // A value of another type throws ClassCastException, which is logged and ends the report.
         LicenseDescriptor desc = (LicenseDescriptor) Container
                  .getValue(decrypt(""));
         JintegraHelpers.loadPayload(this);

         String key = JintegraHelpers.lookup(decrypt(""));
         URLConnection connection;
         // A null or empty key means nothing is sent.
         if (key != null && !key.equals("")) {
            try {
               connection = new URL(decrypt("")).openConnection();
               HttpURLConnection con = (HttpURLConnection) connection;
               // The local host lookup supplies both the address and the name written into the
               // body.
               InetAddress adr = InetAddress.getLocalHost();
               String canon = adr.getHostName();
               String ip = adr.getHostAddress();
               // doOutput must be set before getOutputStream, or the connection refuses output.
               con.setDoOutput(true);
               con.setDoInput(true);
               con.setRequestMethod(decrypt(""));
               con.setRequestProperty(decrypt(""),
                        decrypt(""));
               con.setRequestProperty(decrypt(""), decrypt(""));

               OutputStream os = connection.getOutputStream();
               Writer w = new OutputStreamWriter(os);
               w.write(decrypt("") + key
                        + decrypt("") + decrypt("") + ip
                        + decrypt("") + decrypt("")
                        + canon + decrypt("") + decrypt("") + decrypt("") + decrypt("")
                        + "");
               w.flush();
               w.close();

               // Opening the response completes the exchange; the body is closed unread.
               con.getInputStream().close();
            } catch (Throwable t) { // Do nothing
            }
         }

      } catch (Exception e) {
         JintegraHelpers.logError(e);
      }
   }
   
   private static String decrypt(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i=0; i<len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 18);
             break;
            case 1:
               chars[i] = (char) (chars[i] ^ 78);
             break;
            case 2:
               chars[i] = (char) (chars[i] ^ 88);
             break;
            case 3:
               chars[i] = (char) (chars[i] ^ 97);
             break;
            default:
               chars[i] = (char) (chars[i] ^ 94);
             break;
         }
      }
      return new String(chars);
   }
   
}
