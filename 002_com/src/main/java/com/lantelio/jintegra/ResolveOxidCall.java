/*
 * Resolves an OXID to binding data and an IPID. writeTo sends the OXID followed by a fixed 1, 1, 7
 * trailer, and readFrom fills bindings and ipid, which stay null until then.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ResolveOxidCall extends Rpc 
{
  long oxid;
  private Uuid ipid;
  private ExporterHost bindings;

  String getName() { return decode("");}

  Uuid getIpid() 
  {
    return ipid;
  }

  ExporterHost getBindings() 
  {
    return bindings;
  }

  ResolveOxidCall(long oxid) 
  {
    this.oxid = oxid;
  }

  void writeTo(NdrWriter out) throws IOException 
  {
    // No header is written here, unlike ActivationCall and QueryInterfaceCall.
    out.writeString(decode(""));
    out.writeAlignedLong64(oxid, decode(""), decode(""));
    out.writeUInt16(1, decode(""), decode(""));
    out.writeLong(1, decode(""), decode(""));
    out.writeUInt16(7, decode(""), decode(""));
    out.endStruct();
  }

  void readFrom(ByteUtil in) throws IOException 
  {
    in.readString(decode(""));
    // Unlike in ActivationCall, a zero binding pointer is an error here and throws instead of
    // leaving bindings null.
    if (in.readLong(decode(""), decode("")) == 0) 
    {
      throw new RuntimeException(ErrorMessages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
    }
    in.readLong(decode(""), decode(""));
    bindings = new ExporterHost(in);
    ipid = in.readUuid(decode(""), decode(""));
    in.readLong(decode(""), decode(""));
    in.readString(decode(""));
    // These two integers are read only to advance the reader and are then discarded;
    // ActivationCall keeps the same pair as its version fields.
    in.readInt(decode(""), decode(""));
    in.readInt(decode(""), decode(""));
    in.endStruct();
    in.readLong(decode(""), decode(""));
    in.endStruct();
  }

  int getOpnum() 
  {
    return 4;
  }

  // Reverses the XOR obfuscation of string literals
  private static String decode(String temp)
  {
    char ac[] = temp.toCharArray();
    for (int i = 0; i < ac.length; i++)
    {
      byte byte0;
      switch(i % 5)
      {
      case 0:
        byte0 = 107;
        break;
      case 1:
        byte0 = 82;
        break;
      case 2:
        byte0 = 48;
        break;
      case 3:
        byte0 = 114;
        break;
      default:
        byte0 = 28;
        break;
      }
      ac[i] = (char)(ac[i] ^ byte0);
    }
    return new String(ac);
  }
}
