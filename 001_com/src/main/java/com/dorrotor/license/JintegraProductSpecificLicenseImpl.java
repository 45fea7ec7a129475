/*
 * Parses a product license text into product, type, expiry, period and limit fields, and publishes
 * flags and limits to the shared Container as each token is read. parseLicense handles tokens by
 * position: 1 is a product check, 2 is the type with an optional seat count, 3 is the expiry, 4 is
 * the period and 5 is the limit. productName and productVersion must be set before parsing,
 * because the first token is compared against a digest of them. toString renders the parsed fields
 * afterwards and needs licenseData.expiryDate to hold a millisecond count, so it depends on
 * parseLicense having run.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

class JintegraProductSpecificLicenseImpl
{
  protected String             productName = "";
  protected String             productVersion = "";
  protected String             vendor = "";
  protected String             productEdition = "";
  protected String             serialNumber = "";
  /**
   * Holds the parsed type, expiry, period and limit that toString and the Container updates read.
   */
  protected JintegraLicenseStruct licenseData = new JintegraLicenseStruct();
  protected String             licenseeName = "";
  protected String             licenseKey = "";
  protected String             licenseText = "";
  /**
   * Stays 0 unless the type token carries a parsable count, and toString prints it only when it is
   * positive.
   */
  protected int                seatCount = 0;
  /**
   * Derived from the period token by JintegraHelpers.parseVersion.
   */
  protected int                ageInDays = 0;

  protected JintegraProductSpecificLicenseImpl()
  {

  }

  protected void parseLicense(String licenseText) {
    this.licenseText = licenseText;

    StringTokenizer st = new StringTokenizer(this.licenseText, "");
    // Counts tokens from 1 and picks the switch branch; with no default case, tokens after the
    // fifth are read and ignored.
    int index = 1;

    while (st.hasMoreTokens()) {
      String tk = st.nextToken();

      switch (index) {
        case 1: {
          String productKey = JintegraHelpers.digest(productName + "" + productVersion);
          // A mismatch throws before any later token is read, so no license field is filled from a
          // text built for another product or version.
          if (!tk.equals(productKey)) {
            throw new LicenseException(decode(""));
          }
          break;
        }
        case 2:
            int licensetype = 0;

          // A type token starting with 'T' carries the real type and a seat count
          if (tk.charAt(0) == 'T') {
            // Splits the type token: the first part replaces tk as the real type and the second
            // becomes seatCount; a non-numeric count is swallowed and leaves seatCount as it was.
            StringTokenizer tk1 = new StringTokenizer(tk, "");
            int pos = 1;
            while (tk1.hasMoreTokens()) {
              String token = tk1.nextToken();

              if (1 == pos) {
                tk = token;
              }
              if (2 == pos) {
                try {
                  seatCount = (Integer.valueOf(token)).intValue();
                }
                catch (Exception e) {
                }
              }
              pos++;
            }
          }

          licenseData.licenseType = tk;
          licensetype = tk.equalsIgnoreCase(decode("")) ? 1 : 0;

          if (licensetype != 0)
            Container.setValue(decode(""), new Object());
          break;
        case 3:
          licenseData.expiryDate = tk;

              // A numeric expiry is kept as a millisecond count; otherwise it is parsed as a
              // long-style US English date and stored as that date's milliseconds. If both fail,
              // the raw text stays and toString's Long.parseLong will then throw.
              try {
                Long.parseLong(tk);
              }
              catch (NumberFormatException e) {
                try {
                   DateFormat dateFormat =
                     DateFormat.getDateInstance(DateFormat.LONG,
                                                Locale.US);

                   Date d = dateFormat.parse(tk);

                   licenseData.expiryDate = d.getTime() + "";
                 }
                 catch (Exception _e) {
                 }
              }
          break;
        case 4:
          licenseData.period = tk;
          ageInDays = JintegraHelpers.parseVersion(licenseData.period);

          break;
        case 5:
          licensetype = 0;
          // For the two matching license types the limit token is ignored, and both the published
          // limit and licenseData.limit become Integer.MAX_VALUE.
          licensetype = (licenseData.licenseType.equalsIgnoreCase(decode("")) ||

                        licenseData.licenseType.equalsIgnoreCase(decode("")) ? 1 : 0);

          if (licensetype != 0) {
            Container.setValue(decode(""), new Object());

            Container.setValue(decode(""), new Integer(2147483647));

            Container.setValue(decode(""), new Object());

            licenseData.limit = 2147483647;
            break;
          }
          try
          {
            licensetype = tk.equalsIgnoreCase("") ? 1 : 0;

            if (licensetype != 0) {
              Container.setValue(decode(""), new Object());

              Container.setValue(decode(""), new Integer(2147483647));
              break;
            }
  
            // A numeric limit is raised to at least 1000; for example "250" becomes 1000 and
            // "5000" stays 5000. A non-numeric token throws here, is swallowed, and leaves the
            // limit and Container untouched.
            licenseData.limit = (new Integer(tk)).intValue();

            if (licenseData.limit < 1000) {
              licenseData.limit = 1000;
            }
            Container.setValue(decode(""), new Integer(licenseData.limit));
          }
          catch (Exception exception)
          {
          }
      }

      index++;
    }
  }

  /**
   * Throws NumberFormatException if expiryDate is not numeric, which happens when the expiry token
   * matched neither accepted form.
   */
  public String toString()
  {
    Date expiryDate = new Date(Long.parseLong(licenseData.expiryDate));
    String text = "";

    text = text + decode("") + productName;
    text = text + decode("") + productVersion;
    // Style 1 is DateFormat.LONG, formatted in the default locale rather than the US locale used
    // when parsing.
    text = text + decode("") + DateFormat.getDateInstance(1).format(expiryDate);
    text = text + decode("") + licenseData.licenseType;

    if (seatCount > 0) {
      text = text + decode("") + seatCount;
    }

    text = text + decode("") + licenseData.period;

    if (licenseData.licenseType.equals(decode(""))) {
      text = text + decode("") + licenseData.limit + decode("");
    }

    return text;
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles every five characters, so characters 0, 5 and 10 share a key; because XOR
      // is its own inverse, applying decode twice returns the input.
      switch (i % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 44;
          break;
        default:
          key = 53;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
