/*
 * Parses a license text into product fields and renders them back as a readable summary.
 * loadLicense reads the tokens by position: the first must equal a hash of vendor plus name or a
 * LicenseException is thrown, the second gives the license type and perhaps a seat count, the
 * third the end date, the fourth details and the fifth extra data. The end date is turned into
 * epoch milliseconds when it parses as a date, and toString reads it back as a long. Vendor and
 * name start empty, so they need setting before loadLicense.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

class JintegraProductSpecificLicenseImpl {
   /**
    * Vendor and name are hashed together in loadLicense, so both must hold their final values
    * before it runs.
    */
   protected String productVendor;
   protected String productName;
   protected String productVersion;
   protected String productEdition;
   protected JintegraLicenseStruct licenseStruct;
   protected String licenseeName;
   protected String licenseKey;
   protected String licenseText;
   /**
    * Zero means no seat count was read, and toString then leaves the seat part out.
    */
   protected int seatCount;

   protected JintegraProductSpecificLicenseImpl() {
      productVendor = "";
      productName = "";
      productVersion = "";
      productEdition = "";
      licenseStruct = new JintegraLicenseStruct();
      licenseeName = "";
      licenseKey = "";
      licenseText = "";
      seatCount = 0;
   }

   /**
    * The token position picks the field. Tokens past the fifth are read but ignored, and a shorter
    * text leaves the later struct fields as they were.
    */
   protected void loadLicense(String text) {
      licenseText = text;

      String tempString;
      StringTokenizer st = new StringTokenizer(licenseText, "");

      int count = 1;
      while (st.hasMoreTokens()) {
         tempString = st.nextToken();

         switch (count) {
            case 1:
               // A mismatch here stops the load at once, with only licenseText already replaced.
               if (tempString
                        .equals(
                              JintegraHelpers
                                    .hashString
                                    (
                                    		productVendor 
                                    		+ "" +
                                    		productName
                                    ))) {
                  //it's kosher
               } else {
                  //this license does not correspond to the product/vendor names.
                  throw new LicenseException(decrypt(""));
               }
               break;
            case 2:
               // Only tokens starting with 'T' are split further. Any other token is stored whole
               // as the type, and seatCount is left unchanged.
               if (tempString.charAt(0) == 'T') {
                  //the first element is the license type, the next one the seat count
                  StringTokenizer st2 = new StringTokenizer(tempString, "");
                  int counter = 1;
                  while (st2.hasMoreTokens()) {
                     String token = st2.nextToken();
                     if (counter == 1) {
                        // The first sub-token replaces tempString, so the stored type excludes the
                        // seat part.
                        tempString = token;
                     }
                     if (counter == 2) {
                        /*
                         * a seat count that fails to convert must not blow up the license
                         */
                        try {
                           // Only the second sub-token counts, for example "25" sets seatCount to
                           // 25. Later sub-tokens are ignored.
                           seatCount = new Integer(token).intValue();
                        } catch (Exception e) {
                           //not an int, seatCount keeps its value
                        }
                     }
                     counter++;
                  }
               }
               licenseStruct.licenseType = tempString;
               break;
            case 3:
               // The raw text is stored first, so a value that is neither a number nor a parseable
               // date is kept as given.
               licenseStruct.endDate = tempString;

               /*
                * the end date is either a ms stamp or a formatted date
                */
               try {
                  Long.parseLong(tempString);
                  //if we're here then it's already a ms stamp
               } catch (NumberFormatException e) {
                  //ok so it didn't parse into a long, try to convert the date
                  try {
                     // Accepts US long-style dates (month name, day, year) and stores their epoch
                     // milliseconds as a decimal string.
                     Date d = DateFormat.getDateInstance(DateFormat.LONG, Locale.US).parse(tempString);
                     licenseStruct.endDate = d.getTime()+"";
                  } catch(Exception ex) {
                  }
               }
               break;
            case 4:
               licenseStruct.details = tempString;
               break;
            case 5:
               licenseStruct.extraData = tempString;
               break;
            }
         count++;
      }
   }

   public String toString() {
      String dateString;

      // endDate must hold a decimal millisecond stamp here; any other text makes Long.parseLong
      // throw NumberFormatException.
      Date d = new Date(Long.parseLong(licenseStruct.endDate));
      // The date is printed in the default locale, while loadLicense parses with Locale.US, so the
      // printed form can differ from the input.
      dateString = "" + decrypt("") 
      			+ productVendor 
      			+ decrypt("") 
      			+ productName 
      			+ decrypt("")
                + DateFormat.getDateInstance(DateFormat.LONG).format(d) 
                + decrypt("") 
                + licenseStruct.licenseType;
      if (seatCount > 0) {
         dateString += decrypt("") + seatCount;
      }
      dateString += decrypt("") + licenseStruct.details;
                
      return dateString;
   }
   
   /**
    * XORs each character with one of five fixed values chosen by its index modulo 5. Applying it
    * twice returns the input, and the output length equals the input length.
    */
   private static String decrypt(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      for (int i=0; i<len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 105);
             break;
            case 1:
               chars[i] = (char) (chars[i] ^ 109);
             break;
            case 2:
               chars[i] = (char) (chars[i] ^ 98);
             break;
            case 3:
               chars[i] = (char) (chars[i] ^ 3);
             break;
            default:
               chars[i] = (char) (chars[i] ^ 104);
             break;
         }
      }
      return new String(chars);
   }
   
}
