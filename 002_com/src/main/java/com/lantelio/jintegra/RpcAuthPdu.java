package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class RpcAuthPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    int sequence;
    long callId;
    long trailerTime;

    RpcAuthPdu(BindPdu bind, int seq)
    {
        callId = bind.getCallId();
        sequence = seq;
    }

    RpcAuthPdu(NdrReader in) throws IOException
    {
        in.begin(decodeString(""));
        sequence = in.readUnsignedShort(decodeString(""),decodeString(""));   // sequence
        try   // the trailing fields may be missing
        {
            in.readUnsignedByte(decodeString(""),decodeString(""));
            in.readUnsignedByte(decodeString(""),decodeString(""));
            trailerTime = in.readUnsignedInt(decodeString(""),decodeString(""));
        }
        catch (EOFException e)
        {
        }
        in.end();
    }

    void writeTo(NdrWriter out) throws IOException
    {
        out.begin(decodeString(""));
        IRpcCommonHeader headers = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        PduHeader h = new PduHeader(headers.getValue(
            5), headers.getValue(26),
            callId, 20);
        h.writeTo(out);
        out.writeUInt16(sequence,decodeString(""),decodeString(""));   // sequence
        out.writeUInt8(headers.getValue(22),decodeString(""),decodeString(""));
        out.writeUInt8(headers.getValue(23),decodeString(""),decodeString(""));
        out.writeLong(5,decodeString(""),decodeString(""));
        out.end();
    }
 // XOR-decodes an obfuscated string literal
 private static String decodeString(String s) {
  StringBuffer sb = new StringBuffer(s.length());
  char[] c = s.toCharArray();
  for (int i=0, n=c.length; i < n; i++)
    sb.append((char)(c[i]^"\r\u0019,\u0018\u0002".charAt(i%5)));
  return sb.toString();
}
}
