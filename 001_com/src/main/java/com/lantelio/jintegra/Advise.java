/*
 * Defines the Rpc with operation number 5. The constructor exports a sink object as a StdObjRef
 * for IUnknown. writeBody marshals the header, a new call id and that reference. readBody reads
 * the response header, a cookie and an hresult, and a non-zero hresult raises AutomationException.
 * The cookie is kept for later retrieval, and setCookie can replace it.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class Advise
  extends Rpc
{
  /**
   * This reference is created once in the constructor and marshalled on every writeBody.
   */
  StdObjRef objRef;
  long cookie;
  long hresult;

  public StdObjRef getObjRef()
  {
    return objRef;
  }

  long getCookie()
  {
    return cookie;
  }

  public void setCookie(long cookie)
  {
    this.cookie = cookie;
  }

  Advise(Object destSink) throws IOException
  {
    this.hresult = 0L;

    objRef = ObjectExporter.createObjRef(destSink, ErrorUuids.IID_IUNKNOWN, null);
  }

  String getOperationName() {
    return decodeString("");
  }

  void writeBody(NdrWriter out) throws IOException
  {
    out.begin(decodeString(""));
    writeHeader(out);

    // Each write takes the next call id from the writer, so calling writeBody twice sends
    // different ids.
    out.writeLong(out.nextCallId(), decodeString(""), decodeString(""));

    objRef.marshal(out, ErrorUuids.IID_IUNKNOWN, false);
    out.end();
  }

  void readBody(NdrReader in)
    throws IOException
  {
    in.begin(decodeString(""));
    readResponse(in);

    // These reads must follow the response layout: the cookie comes first, then the hresult.
    this.cookie = in.readUnsignedInt(decodeString(""), decodeString(""));
    this.hresult = in.readUnsignedInt(decodeString(""), decodeString(""));

    // A failing hresult throws before in.end(), so the reader section is left open in that case.
    if (this.hresult != 0L) {
      throw new AutomationException(this.hresult);
    }
    in.end();
  }

  int getOpnum()
  {
    return 5;
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String encoded){
       char[] chars = encoded.toCharArray();
       int length = chars.length;

       for(int i = 0; i < length; ++i){
          int key;
          switch (i % 5) {
          case 0:
            key = 83;
            break;
          case 1:
            key = 96;
            break;
          case 2:
            key = 97;
            break;
          case 3:
            key = 41;
            break;
          default:
            key = 72;
            break;
          }
          chars[i] = (char)(chars[i] ^ key);
       }

       return new String(chars);
    }
}
