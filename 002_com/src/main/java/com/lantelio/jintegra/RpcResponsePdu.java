/*
 * An RpcPdu with an empty body: readBody consumes nothing, and both constructors defer to RpcPdu.
 * One builds from an AlterContextPdu with an auth context id and principal, and the other decodes
 * from a reader and an already-read header.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcResponsePdu extends RpcPdu 
{       int getAuthTypeValue() {
    // The auth type is header constant 7.
    return ((IRpcCommonHeader)InternalInstanciator.getObj(this)).getValue(7);
}

    RpcResponsePdu(AlterContextPdu requestPdu, long authContextId, String principal)
    {
        super(requestPdu, authContextId, principal);
    }

   @Override
	String getPduName() {
        return decodeString3("");
    }
	void readBody(NdrReader reader) throws IOException
    {
    }

    RpcResponsePdu(NdrReader in, PduHeader h) throws IOException
    {
        super(in, h, null);
    }

 // XOR-decodes an obfuscated string literal
 private static String decodeString3(String s) {
  StringBuffer sb = new StringBuffer(s.length());
  char[] c = s.toCharArray();
  for (int i=0, n=c.length; i < n; i++)
    sb.append((char)(c[i]^"ho+9)".charAt(i%5)));
  return sb.toString();
}
}
