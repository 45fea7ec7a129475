/*
 * Sends only an OXID as an aligned 64-bit value, with no header, and reads nothing back from the
 * reply.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ReleaseCall extends Rpc
{
 long oxid;

 ReleaseCall(long oxid)
 {
  this.oxid = oxid;
 }

 String getName()
 {
  return decode("");
 }

 void writeTo(NdrWriter out)
  throws IOException
 {
  out.writeString(decode(""));
  out.writeAlignedLong64(oxid, decode(""), decode(""));
  out.endStruct();
 }

 /**
  * Left empty, so no bytes of the reply are consumed or checked.
  */
 void readFrom(ByteUtil in)
  throws IOException
 {
 }

 int getOpnum()
 {
  return 1;
 }

 // Reverses the XOR obfuscation of string literals
 private static String decode(String temp)
 {
  // Uses the same per-position XOR scheme as the other call classes, with its own five keys.
  char ac[] = temp.toCharArray();
  for (int i = 0; i < ac.length; i++)
  {
   byte byte0;
   switch(i % 5)
   {
   case 0:
    byte0 = 41;
    break;
   case 1:
    byte0 = 43;
    break;
   case 2:
    byte0 = 42;
    break;
   case 3:
    byte0 = 22;
    break;
   default:
    byte0 = 72;
    break;
   }
   ac[i] = (char)(ac[i] ^ byte0);
  }
  return new String(ac);
 }
}
