package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class NdrReader extends NDRStream
{
  String getEncoding() {
    return encoding;
  }

  /**
   * Creates a reader over the given bytes with this reader's byte order.
   * @param bytes the bytes to read
   * @return the new NdrReader
   */
  NdrReader fromBytes(byte[] bytes)
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    NdrReader r = new NdrReader(this.littleEndian, bais, NDRStream.defaultOut);
    r.context = context;
    return r;
  }

  private InputStream in;
  String encoding;
  /**
   * Creates a reader for NDR data from the given stream.
   * @param littleEndian true if little-endian
   * @param in input stream containg the data
   * @param out the output stream to log additional information
   */
  NdrReader(boolean littleEndian, InputStream in, PrintStream out)
  {
    super(littleEndian, out);
    this.in = in;
    this.littleEndian = littleEndian;
  }
  /**
   * Creates a reader for NDR data from the given stream.
   * @param littleEndian true if little-endian
   * @param in input stream containg the data
   * @param out the output stream to log additional information
   * @param encoding the encoding name returned by getEncoding
   */
  NdrReader(boolean littleEndian, InputStream in, PrintStream out, String encoding)
  {
    super(littleEndian, out);
    this.in = in;
    this.littleEndian = littleEndian;
    this.encoding = encoding;
  }

  /**
   * Return the number of available bytes that can be read
   */
  final int available() throws IOException
  {
    return in.available();
  }

  /**
   * Align the stream pointer so that it is at the correct position before
   * reading the next data item. This will skip padding in the stream where it
   * has not been used in order to align data.
   */
  final void align(int n) throws IOException
  {
    int i = position % n;
    if ( i != 0)
    {
      int p = n - i;
      if ( p != 0)
      {
        byte[] pad = new byte[p];
        readBytes(pad, xorDecode(""));
      }
    }
  }
  /**
   * Read a UUID value from the NDR stream.
   * @param name the name for the UUID (used for logging)
   * @param type the type for the UUID (used for logging)
   * @return the new UUID from the stream
   */
  Uuid readUuid(String name, String type) throws IOException
  {
    if (alignEnabled) align(4);
    Uuid u = new Uuid(this);
    if (tracing) trace(name, type, u.toString());
    return u;
  }

  /**
   * Read an Automation COM data type for a decimal: a 16-bit field, two
   * single bytes, a 32-bit unsigned value and an aligned 64-bit value.
   * @param  name the name of the data type for logging
   * @return the new Java BigDecimal instance
   */
  BigDecimal readDecimal(String name) throws IOException
  {
    begin(xorDecode("") + name);
    if (alignEnabled) align(8);
    short ignored = readShort(xorDecode(""), xorDecode(""));
    int sign = readByte(xorDecode(""), xorDecode(""));
    int scale = readByte(xorDecode(""), xorDecode(""));
    long hi = readUnsignedInt(xorDecode(""), xorDecode(""));
    long lo = readHyper(xorDecode(""), xorDecode(""));

    Log.log(3, xorDecode("") + ignored);
    Log.log(3, xorDecode("") + sign);
    Log.log(3, xorDecode("") + scale);
    Log.log(3, xorDecode("") + hi);
    Log.log(3, xorDecode("") + lo);

    // Log
    end();

    return toBigDecimal(sign, scale, hi, lo);
  }

  /**
   * Read a known length fixed length string (non-null terminated)
   * @param size the number of characters to read
   * @param name the name of the string
   * @return String object
   */
  String readFixedString(int size, String name) throws IOException
  {
    byte[] chunk = new byte[Math.min(size, 4096)];
    ByteArrayOutputStream block = new ByteArrayOutputStream(chunk.length);
    int remaining = size;
    while (remaining > 0)
    {
      int n = Math.min(remaining, chunk.length);
      readFully(chunk, 0, n, null);
      block.write(chunk, 0, n);
      remaining -= n;
    }
    String r = new String(block.toByteArray());
    if (tracing) trace(xorDecode(""), name, r);
    return r;
  }

  /**
   * Read complete array of bytes
   */
  final void readBytes(byte[] b, String name) throws IOException
  {
    readFully(b, 0, b.length, name);
  }

  /**
   * Strengthened version of read as defiend in InputStream. The main
   * difference from the InputStream is that it increments the stream
   * offset and that it is guaranteed to either return all data requested
   * or throw an Exception.
   */
  final void readFully(byte[] buffer, int offset, int length, String name) throws IOException
  {
    InputStream in = this.in;
    int index = 0;
    while (index < length)
    {
      int count = in.read(buffer, offset + index, length - index);
      if (count < 0) throw new EOFException();
      index += count;
    }
    position += length;
    if (tracing)
    {
      if (name != null)
      {
        byte[] bb = new byte[length];
        System.arraycopy(buffer, offset, bb, 0, length);
        trace(xorDecode(""), name, bb);
      }
    }
  }
  /**
   * Return a boolean value from the stream at the current stream offset.
   * Any non-zero byte is true.
   */
  final boolean readBoolean() throws IOException
  {
    if (alignEnabled) align(2);
    int ch = in.read();
    if (ch < 0) throw new EOFException();
    position++;
    return (ch != 0);
  }

  /**
   * Return a 32-bit signed integer value (int in Java) from the stream at
   * the current stream offset.
   */
  final int readInt(String name, String type) throws IOException
  {
    if (alignEnabled) align(4);
    InputStream  in = this.in;
    int ch1 = in.read();
    int ch2 = in.read();
    int ch3 = in.read();
    int ch4 = in.read();
    if ((ch1 | ch2 | ch3 | ch4) < 0) throw new EOFException();
    int i;
    if (littleEndian) {
      i = (ch4 << 24)+(ch3 << 16)+(ch2 << 8)+(ch1 << 0);
      if (Dispatch.flowFlag)
      {
        i = (ch1 << 24)+(ch2 << 16)+(ch3 << 8)+(ch4 << 0);
      }
    }
    else           i = (ch1 << 24)+(ch2 << 16)+(ch3 << 8)+(ch4 << 0);
    position += 4;

    trace(name, type, i);

    return i;
  }

  /**
   * Return a 16-bit signed short value from the stream at the current
   * stream offset.
   */
  final short readShort(String name, String type) throws IOException
  {
    if (alignEnabled) align(2);
    InputStream  in = this.in;
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0) throw new EOFException();
    short s;
    if (littleEndian) {
      s = (short) ((ch2 << 8)+(ch1 << 0));
      if (Dispatch.flowFlag)
        s = (short) ((ch1 << 8)+(ch2 << 0));
    }
    else           s = (short) ((ch1 << 8)+(ch2 << 0));
    position += 2;

    trace(name, type, s);

    return s;
  }

  final float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readInt(null, null));
  }

  final int readByte(String name, String type) throws IOException
  {
    int ch = in.read();
    if (ch < 0) throw new EOFException();
    position++;

    trace(name, type, ch);

    return (byte)ch;
  }

  /**
   * Read 2 bytes from the input stream and return the next wide or 16-bit
   * character.
   */
  final char readChar() throws IOException
  {
    InputStream in = this.in;
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0) throw new EOFException();
    position += 2;
    if (littleEndian) return (char)((ch2 << 8)+(ch1 << 0));
    else   return (char)((ch1 << 8)+(ch2 << 0));
  }

  /**
   * Reads a DWORD (32 bit unsigned integer) value from the stream. Since
   * Java does not have an unsigned 32 bit value type, the result is returned
   * as a long.
   * @return the 32 bit value represented in a 64 bit long
   */
  final long readUnsignedInt(String name, String type) throws IOException
  {
    if (alignEnabled) align(4);
    InputStream  in = this.in;
    long ch1 = in.read();
    long ch2 = in.read();
    long ch3 = in.read();
    long ch4 = in.read();
    if ((ch1 | ch2 | ch3 | ch4) < 0) throw new EOFException();
    long i;
    if (littleEndian) {
      i = (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0);
      if (Dispatch.flowFlag)
        i = (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0);
    }
    else           i = (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0);
    position += 4;

    trace(name, type, i);

    return i;
  }

  /**
   * Reads a DWORD (32 bit unsigned integer) value from the buffer. Since
   * Java does not have an unsigned 32 bit value type, the result is returned
   * as a long.
   * @return the 32 bit value represented in a 64 bit long
   */
  static long decodeUnsignedInt(boolean littleEndian, byte[] buffer, int offset)
  {
    long ch1 = buffer[offset+0]&0xff;
    long ch2 = buffer[offset+1]&0xff;
    long ch3 = buffer[offset+2]&0xff;
    long ch4 = buffer[offset+3]&0xff;
    long i;
    if (littleEndian) {
      i = (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0);
      if (Dispatch.flowFlag)
        i = (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0);
    }
    else           i = (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0);
    return i;
  }

  /**
   * Return an 16-bit unsigned short value from the stream at the current
   * stream offset.
   */
  final int readUnsignedShort(String name, String type) throws IOException
  {
    if (alignEnabled) align(2);
    InputStream  in = this.in;
    int ch1 = in.read();
    int ch2 = in.read();
    if ((ch1 | ch2) < 0) throw new EOFException();
    int s;
    if (littleEndian) {
      s = (ch2 << 8)+(ch1 << 0);
      if (Dispatch.flowFlag)
        s = (ch1 << 8)+(ch2 << 0);
    }
    else           s = (ch1 << 8)+(ch2 << 0);
    position += 2;

    trace(name, type, s);

    return s;
  }

  /**
   * Return an 8-bit unsigned byte value from the stream at the current
   * stream offset.
   */
  final int readUnsignedByte(String name, String type) throws IOException
  {
    int ch = in.read();
    if (ch < 0) throw new EOFException();
    position++;

    trace(name, type, ch);

    return (ch);
  }

  /**
   * Reads a modified UTF-8 string the way java.io.DataInputStream does.
   */
  final String readUtf(DataInput io) throws IOException
  {
    int utflen = io.readUnsignedShort();
    char str[] = new char[utflen];
    int count = 0;
    int strlen = 0;

    while (count < utflen)
    {
      int c = io.readUnsignedByte();
      switch (c >> 4)
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          // 0xxxxxxx 
          count++;
          str[strlen++] = (char)c;
          break;
        case 12: case 13:
          // 110x xxxx   10xx xxxx
          count += 2;
          if (count > utflen) throw new UTFDataFormatException();
          int char2 = io.readUnsignedByte();
          if ((char2 & 0xC0) != 0x80)
          {
            throw new UTFDataFormatException();
          }  
          str[strlen++] = (char)(((c & 0x1F) << 6) | (char2 & 0x3F));
            break;
        case 14:
          // 1110 xxxx  10xx xxxx  10xx xxxx
          count += 3;
          if (count > utflen)
          {
            throw new UTFDataFormatException();
          }  
          char2 = io.readUnsignedByte();
          int char3 = io.readUnsignedByte();
          if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
          {
            throw new UTFDataFormatException();
          }
          str[strlen++] = (char)(((c     & 0x0F) << 12) |
              ((char2 & 0x3F) << 6)  |
              ((char3 & 0x3F) << 0));
              break;
        default:
          // 10xx xxxx,  1111 xxxx
          throw new UTFDataFormatException();
      }
    }
    // The number of chars produced may be less than utflen
    return new String(str, 0, strlen);
  }

  final int skipBytes(int n) throws IOException
  {
    InputStream in = this.in;
    int total = 0;
    while (total < n)
    {
      int skipped = (int) in.skip(n - total);
      if (skipped == 0)
      {
        // skip gives 0 at the end of the stream: a byte read tells the end apart
        if (in.read() < 0) throw new EOFException();
        skipped = 1;
      }
      total += skipped;
    }
    position += n;
    return n;
  }

  // -------------------------------------------
  /**
   * Read a wide string: three 32-bit counts, then as many 16-bit characters
   * as the first count gives.
   * @param name the data item name
   */
  String readWideString(String name) throws IOException
  {
    begin(xorDecode(""));
    StringBuffer ws = new StringBuffer();
    long length  = readUnsignedInt(xorDecode(""), xorDecode(""));
    readUnsignedInt(xorDecode(""), xorDecode(""));
    readUnsignedInt(xorDecode(""), xorDecode(""));
    for (int i=0; i<length; ++i)
    {
      ws.append((char)readUnsignedShort(null, null));
    }
    trace(xorDecode(""), name, ws.toString());
    end();
    return ws.toString();
  }

  // -------------------------------------------
  /**
   * Read a null terminated single byte string.
   * @param name the data item name
   */
  String readAnsiString(String name) throws IOException
  {
    begin(xorDecode(""));
    StringBuffer ws = new StringBuffer();
    int ch = in.read();
    while (ch != 0)
    {
      if (ch < 0) throw new EOFException();
      ws.append((char)ch);
      ch = in.read();
    }
    position += ws.length() + 1;
    trace(xorDecode(""), name, ws.toString());
    end();
    return ws.toString();
  }

  /**
   * Read a null terminated wide string into a Java String.
   * @param name the data item name
   */
  String readWideNullTerminated(String name) throws IOException
  {
    StringBuffer ws = new StringBuffer();
    int ch = readUnsignedShort(null, null);
    while (ch != 0)
    {
      ws.append((char)ch);
      ch = readUnsignedShort(null, null);
    }
    trace(xorDecode(""), name, ws.toString());
    return ws.toString();
  }

  /**
   * Read the given number of wide characters into a Java String.
   * @param name the data item name
   */
  String readWideChars(String name, int length) throws IOException
  {
    StringBuffer ws = new StringBuffer();
    for (int i=0; i<length; ++i)
    {
      ws.append((char)readUnsignedShort(null, null));
    }
    trace(xorDecode(""), name, ws.toString());
    return ws.toString();
  }

  /**
   * Return a Java long value from the stream at the current stream
   * offset.
   */
  long readHyper(String name, String type) throws IOException
  {
    if (alignEnabled) align(8);
    long ch1 = in.read();
    long ch2 = in.read();
    long ch3 = in.read();
    long ch4 = in.read();
    long ch5 = in.read();
    long ch6 = in.read();
    long ch7 = in.read();
    long ch8 = in.read();
    if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) throw new EOFException();
    long i;
    if (littleEndian) {
      i = (ch8 << 56) | (ch7 << 48) | (ch6 << 40) | (ch5 << 32) | (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0);
      if (Dispatch.flowFlag)
        i = (ch1 << 56) | (ch2 << 48) | (ch3 << 40) | (ch4 << 32) | (ch5 << 24) | (ch6 << 16) | (ch7 << 8) | (ch8 << 0);
    }
    else           i = (ch1 << 56) | (ch2 << 48) | (ch3 << 40) | (ch4 << 32) | (ch5 << 24) | (ch6 << 16) | (ch7 << 8) | (ch8 << 0);
    position += 8;

    trace(name, type, i);

    return i;
  }

  /**
   * Return a Java float value from the stream at the current stream
   * offset.
   */
  final float readFloatLogged(String name, String type) throws IOException
  {
    float i = Float.intBitsToFloat(readInt(null, null));
    trace(name, type, i + "");
    return i;
  }

  /**
   * Return a Java double value from the stream at the current stream
   * offset.
   */
  final double readDoubleLogged(String name, String type) throws IOException
  {
    double d = Double.longBitsToDouble(readHyper(null, null));
    trace(name, type, d + "");
    return d;
  }

  /**
   * Read a COM date stored as a double.
   */
  final Date readDate(String name) throws IOException
  {
    Date date = NDRStream.comDateToJavaDate(readDoubleLogged(null, null));
    trace(xorDecode(""), name, date.toString());
    return date;
  }

  private static String xorDecode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i=0,l=chars.length;i<l;++i)
    {
      chars[i] = (char)(chars[i]^(i%5==0?105:i%5==1?50:i%5==2?57:i%5==3?75:0x05));
    }
    return new String(chars);
  }
}
