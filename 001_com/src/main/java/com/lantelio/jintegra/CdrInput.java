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

final class CdrInput extends NDRStream
{

  private InputStream input;
  String label;

  String getLabel()
  {
    return label;
  }

  CdrInput fromBytes(byte[] bytes)
    {
      ByteArrayInputStream stream = (new ByteArrayInputStream(bytes));
      CdrInput copy = (new CdrInput(littleEndian, ((InputStream) stream), defaultTrace));
      copy.context = context;
      return copy;
    }

  /**
  * Constructs a new Cdr object.
  */
  CdrInput(boolean baseWire, InputStream dataInput, PrintStream trace)
  {
    super(baseWire, trace);

    input = dataInput;
    littleEndian = baseWire;
  }

  /**
   * Constructs a new Cdr object with a label.
   */
  CdrInput(boolean baseWire, InputStream dataInput, PrintStream trace, String sublabel)
  {
    super(baseWire,trace);
    input = dataInput;
    littleEndian = baseWire;
    label = sublabel;
  }

  /**
  * Returns the number of bytes that can be read from this input stream
  * without blocking.
  */
  final int available() throws IOException
  {
    return input.available();
  }

  /**
  * Aligns the Cdr stream to the specified boundary by reading and
  * discarding padding bytes, keeping the position count in sync.
  */
  final void align(int boundary) throws IOException
  {
    int mod = position % boundary;

    if (mod != 0)
    {
      int index = (boundary - mod);

      if (index != 0)
      {
        byte[] array = new byte[index];

        readFully(array, decodeString("")); // Throw away the results
      }
    }
  }

  /**
  * Reads a Uuid from the Cdr stream.
  */
  Uuid readUuid(String sublabel, String desc) throws IOException
  {
	  if(alignData)
		  {
		  align(4);
		  }
    Uuid uuid = new Uuid(this);

    if (tracing)
    {
      traceValue(sublabel, desc, uuid.toString());
    }

    return uuid;
  }

  /**
  * Reads a Decimal value from the Cdr stream.
  */
  BigDecimal readDecimal(String sublabel) throws IOException
  {
    beginTrace(decodeString("") + sublabel);

    if (alignData)
    {
      align(8);
    }

    short wReserved = readShort(decodeString(""), decodeString(""));
    int scale = readByte(decodeString(""), decodeString(""));
    int sign = readByte(decodeString(""), decodeString(""));
    long hi32 = readUnsignedInt(decodeString(""), decodeString(""));
    long lo64 = readAlignedLong(decodeString(""), decodeString(""));

    Log.log(3, decodeString("") + wReserved);
    Log.log(3, decodeString("") + scale);
    Log.log(3, decodeString("") + sign);
    Log.log(3, decodeString("") + hi32);
    Log.log(3, decodeString("") + lo64);

    endTrace();

    BigDecimal decimal = NDRStream.toBigDecimal(scale, sign, hi32, lo64);

    return decimal;
  }

  /**
  * Reads a fixed length string (will not be null terminated).
  */
  String readFixedString(int length, String sublabel) throws IOException
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[Math.min(length, 8192)];

    for (int remaining = length; remaining > 0;)
    {
      int n = Math.min(remaining, chunk.length);
      readFullyAt(chunk, 0, n, null);
      buffer.write(chunk, 0, n);
      remaining -= n;
    }

    String string = new String(buffer.toByteArray());

    if (tracing)
    {
      traceValue(decodeString(""), sublabel, string);
    }

    return string;
  }

  /**
  * Reads in bytes.length bytes starting from bytes[0].
  * @param bytes the array to fill.
  * @param sublabel the display name for this NDR stream subcomponent.
  * @exception IOException thrown if the stream ends before the
  *   requested number of bytes has been read.
  */
  final void readFully(byte[] bytes, String sublabel) throws IOException
  {
    readFullyAt(bytes, 0, bytes.length, sublabel);
  }

  /**
  * Reads len bytes starting from bytes[offset].
  * @param bytes
  * @param offset
  * @param len
  * @param sublabel
  * @exception IOException if the stream ends before len bytes are read.
  */
  final void readFullyAt(byte[] bytes, int offset, int len, String sublabel) throws IOException
  {    
    for (int n = 0; n < len;)
    {
      int count = input.read(bytes, offset + n, len - n);

      if (count < 0)
      {
        throw (new EOFException());
      }

      n += count;
    }

    position += len;

    if (tracing)
    {
      if (sublabel != null)
      {
        byte[] temp = new byte[len];
        System.arraycopy(bytes, offset, temp, 0, len);
        traceValue(decodeString(""), sublabel, temp);
      }
    }
  }

  /**
  * Reads a <code>boolean</code> value.
  */
  final boolean readBoolean() throws IOException
  {
    if (alignData)
    {
      align(2);
    }    
    int readInt = input.read();

    if (readInt < 0)
    {
      throw (new EOFException());
    }
    
    position++;
    
    return (readInt != 0);
  }

  /**
  * Reads an <code>int</code> value.
  */
  final int readInt(String sublabel, String desc) throws IOException
  {
	  if(alignData)
		  {
		  align(4);
		  }

    InputStream inputstream = input;
    int byte1 = inputstream.read();
    int byte2 = inputstream.read();
    int byte3 = inputstream.read();
    int byte4 = inputstream.read();

    if ((byte1 | byte2 | byte3 | byte4) < 0)
    {
      throw (new EOFException());
    }

    int integer = 0;

    if (littleEndian)
    {
      integer = ((byte4 << 24) + (byte3 << 16) + (byte2 << 8) + (byte1 << 0));

      if (Dispatch.altFlow)
      {
        integer = ((byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4 << 0));
      }
    }
    else
    {
      integer = ((byte1 << 24) + (byte2 << 16) + (byte3 << 8) + (byte4 << 0));
    }
    position += 4;
    traceValue(sublabel, desc, integer);

    return integer;
  }

  /**
  * Reads a <code>short</code> value.
  */
  final short readShort(String sublabel, String desc) throws IOException
  {
	  if(alignData)
		  {
		  align(2);
		  }
    InputStream inputstream = input;
    
    int byte1 = inputstream.read();
    int byte2 = inputstream.read();

    if ((byte1 | byte2) < 0)
    {
      throw (new EOFException());
    }

    int num = 0;

    if (littleEndian)
    {
      num = ((byte2 << 8) + (byte1 << 0));
      if (Dispatch.altFlow)
      {
        num = ((byte1 << 8) + (byte2 << 0));
      }
    }
    else
    {
      num = ((byte1 << 8) + (byte2 << 0));
    }
    position += 2;
    traceValue(sublabel, desc, (short)num);

    return (short)num;
  }

  /**
  * reads a <code>float</code> value.
  */
  final float readFloat() throws IOException
  {
    int bits = (int)readInt(null,null);

    return Float.intBitsToFloat(bits);
  }

  /**
  * Reads a <code>byte</code> value.
  */
  final int readByte(String sublabel, String desc) throws IOException
  {
    int byteval = input.read();
    if (byteval < 0)
    {
      throw (new EOFException());
    }
    position++;
    traceValue(sublabel, desc, byteval);
    return (byte)byteval;
  }

  /**
  * Reads a <code>char</code> value.
  */
  final char readChar() throws IOException
  {        
    InputStream inputstream = input;
    int byte1 = inputstream.read();
    int byte2 = inputstream.read();

    if ((byte1 | byte2) < 0)
    {
      throw (new EOFException());
    }

    position += 2;

    if (littleEndian)
    {
      return (char)((byte2 << 8) + (byte1 << 0));
    }
    else
    {
      return (char)((byte1 << 8) + (byte2 << 0));
    }
  }

  /**
  * Reads an <code>unsigned int</code> value
  *
  * @return the int value.
  * @exception EOFException if this stream reaches the end before reading
  *   all four bytes.
  * @exception IOException if an I/O error occurs.
  */
  final long readUnsignedInt(String sublabel, String desc) throws IOException
  {
	  if(alignData)
		  {
		  align(4);
		  }
    InputStream inputstream = input;

    long ubyte1 = inputstream.read();
    long ubyte2 = inputstream.read();
    long ubyte3 = inputstream.read();
    long ubyte4 = inputstream.read();

    if ((ubyte1 | ubyte2 | ubyte3 | ubyte4) < 0)
    {
      throw (new EOFException());
    }

    long result = 0;

    if (littleEndian)
    {
      result = ((ubyte4 << 24) | (ubyte3 << 16) | (ubyte2 << 8) | (ubyte1 << 0));
      if (Dispatch.altFlow)
      {
        result = ((ubyte1 << 24) | (ubyte2 << 16) | (ubyte3 << 8) | (ubyte4 << 0));
      }
    }
    else
    {
      result = ((ubyte1 << 24) | (ubyte2 << 16) | (ubyte3 << 8) | (ubyte4 << 0));
    }
    position += 4;
    traceValue(sublabel, desc, result);

    return result;
  }

  /**
  * Reads an unsigned 16-bit number.
  *
  * @return the value between 0 and 65535.
  * @exception EOFException if this stream reaches the end before
  *   reading both bytes.
  * @exception IOException if an I/O error occurs.
  */
  final int readUnsignedShort(String sublabel, String desc) throws IOException
  {
	  if(alignData)
		  {
		  align(2);
		  }
    InputStream inputstream = input;
    int byte1 = inputstream.read();
    int byte2 = inputstream.read();

    if ((byte1 | byte2) < 0)
    {
      throw (new EOFException());
    }

    int result = 0;

    if (littleEndian)
    {
      result = ((byte2 << 8) + (byte1 << 0));
      if (Dispatch.altFlow)
      {
        result = ((byte1 << 8) + (byte2 << 0));
      }
    }
    else
    {
      result = ((byte1 << 8) + (byte2 << 0));
    }
    position += 2;
    traceValue(sublabel, desc, result);

    return result;
  }

  /**
  * Reads an unsigned byte.
  */
  final int readUnsignedByte(String sublabel, String desc) throws IOException
  {
    int byteval = input.read();
    if (byteval < 0)
    {
      throw (new EOFException());
    }
    position++;
    traceValue(sublabel, desc, byteval);
    return (byteval);
  }

  /**
  * Reads in a string that has been encoded using a modified UTF-8
  * format.
  *
  * @see java.io.DataInput
  */
  final String readUtf(DataInput datainput) throws IOException
  {
    int nbr_bytes_consumed = 0;
    int nbr_chars_appended_to_tmp_str = 0;

    int totalBytesToProcess = datainput.readUnsignedShort();

    char[] tmp_str = new char[totalBytesToProcess];

    while (nbr_bytes_consumed < totalBytesToProcess)
    {
      // get the first byte of char
      int initialByte = datainput.readUnsignedByte();

      switch (initialByte >> 4)
      {
        case 0: case 1: case 2: case 3: 
        case 4: case 5: case 6: case 7:  
          // 1 byte format: 0xxxxxxx
          nbr_bytes_consumed++;
          tmp_str[nbr_chars_appended_to_tmp_str++] = (char)initialByte;
          break;
        case 12: case 13:
          // 2 byte format: 110xxxxx 10xxxxxx
          nbr_bytes_consumed += 2;
          if (nbr_bytes_consumed > totalBytesToProcess)
          {
            throw (new UTFDataFormatException());
          }
          int byte2 = datainput.readUnsignedByte();
          if ((byte2 & 0xC0) != 0x80)
          {
            throw (new UTFDataFormatException());
          }
          tmp_str[nbr_chars_appended_to_tmp_str++] = (char)(((initialByte & 0x1F) << 6) | ((byte2 & 0x3F) << 0));
          break;
        case 14:
          // 3 byte format: 1110xxxx 10xxxxxx 10xxxxxx
          nbr_bytes_consumed += 3;
          if (nbr_bytes_consumed > totalBytesToProcess)
          {
            throw (new UTFDataFormatException());
          }
          int byte2a = datainput.readUnsignedByte();
          int byte3 = datainput.readUnsignedByte();
          if ((byte2a & 0xC0) != 0x80 || (byte3 & 0xC0) != 0x80)
          {
            throw (new UTFDataFormatException());
          }
          tmp_str[nbr_chars_appended_to_tmp_str++] = (char)(((initialByte & 0x0F) << 12) | 
                                            ((byte2a & 0x3F) << 6) | ((byte3 & 0x3F) << 0));
          break;
        default:
          // 10xxxxxx, 1111xxxx
          throw (new UTFDataFormatException());
      }
    }
    // The number of chars produced may be less than nbr_bytes_consumed
    return new String(tmp_str, 0, nbr_chars_appended_to_tmp_str);
  }

  /**
  * Skips n bytes, calling skip repeatedly until n bytes have been
  * skipped.
  */
  final int skipBytes(int n) throws IOException
  {
    InputStream inputstream = input;
    int result = 0, count = 0;

    for (; count < n; count += result)
    {
      result = (int)inputstream.skip((n - count));
      if (result == 0)
      {
        // skip gives 0 at the end of the stream: a byte read tells the end apart
        if (inputstream.read() < 0)
          throw (new EOFException());
        result = 1;
      }
    }
    count = n;
    position += n;

    return count;
  }

  static long readUnsignedIntAt(boolean endian, byte[] bytes, 
                                       int offset)
  {
    long byte1 = (bytes[offset + 0] & 0xff);
    long byte2 = (bytes[offset + 1] & 0xff);
    long byte3 = (bytes[offset + 2] & 0xff);
    long byte4 = (bytes[offset + 3] & 0xff);
    long result = 0;

    if (endian)
    {
      result = ((byte4 << 24) | (byte3 << 16) | (byte2 << 8) | (byte1 << 0));
      if (Dispatch.altFlow)
      {
        result = ((byte1 << 24) | (byte2 << 16) | (byte3 << 8) | (byte4 << 0));
      }
    }
    else
    {
      result = ((byte1 << 24) | (byte2 << 16) | (byte3 << 8) | (byte4 << 0));
    }

    return result;
  }

  /**
  * Reads a string preceded by lengths.
  */
  String readCountedString(String sublabel) throws IOException
  {
    beginTrace(decodeString(""));

    StringBuffer toreturn = new StringBuffer();

    long length = readUnsignedInt(decodeString(""), decodeString(""));

    readUnsignedInt(decodeString(""), decodeString(""));
    readUnsignedInt(decodeString(""), decodeString(""));

    for (int i = 0; i < length; i++)
    {
      char chr = (char)readUnsignedShort(null, null);
      toreturn.append(chr);
    }

    traceValue(decodeString(""), sublabel, toreturn.toString());
    endTrace();

    return toreturn.toString();
  }

  /**
  * Reads a NULL-Terminated String
  */
  String readNullTerminated(String sublabel) throws IOException
  {
    beginTrace(decodeString(""));

    StringBuffer buffer = new StringBuffer();
    int value = input.read();

    for (; value != 0; )
    {
      if (value < 0)
      {
        throw (new EOFException());
      }
      buffer.append((char)value);
      value = input.read();
    }
    position += buffer.length() + 1;

    traceValue(decodeString(""), sublabel, buffer.toString());
    endTrace();

    return buffer.toString();
  }

  
  /**
   * Reads a Zero-Terminated Wide String (double-byte)
   */
  String readZeroTerminatedWide(String sublabel) throws IOException
  {
    int value;
    StringBuffer buffer = new StringBuffer();
    for (value = readUnsignedShort(null,null); value != 0; value = readUnsignedShort(null,null))
    {
      buffer.append((char)value);
    }
    traceValue(decodeString(""), sublabel, buffer.toString());
    
    return buffer.toString();
  }
  
  /**
   * Reads Characters
   */
  String readChars(String sublabel, int length) throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    for (int l=0; l < length; l++)
    {
		buffer.append(((char)readUnsignedShort(null,null)));
    }
    traceValue(decodeString(""), sublabel, buffer.toString());
    
    return buffer.toString();
  }
  
  /**
  * Reads an <code>8 byte</code> value.
  */
  long readLong(String sublabel, String desc) throws IOException
  {
    InputStream inputstream = input;
    long byte1 = inputstream.read();
    long byte2 = inputstream.read();
    long byte3 = inputstream.read();
    long byte4 = inputstream.read();
    long byte5 = inputstream.read();
    long byte6 = inputstream.read();
    long byte7 = inputstream.read();
    long byte8 = inputstream.read();

    if ((byte1 | byte2 | byte3 | byte4 | byte5 | byte6 | byte7 | byte8) < 0)
    {
      throw (new EOFException());
    }

    long result = 0;

    if (littleEndian)
    {
      result = ((byte8 << 56) | (byte7 << 48) | (byte6 << 40) | 
         (byte5 << 32) | (byte4 << 24) | (byte3 << 16) | (byte2 << 8  ) | (byte1 << 0));

      if (Dispatch.altFlow)
      {
        result = ((byte1 << 56) | (byte2 << 48) | (byte3 << 40) | 
         (byte4 << 32) | (byte5 << 24) | (byte6 << 16) | (byte7 << 8  ) | (byte8 << 0));
      }
    }
    else
    {
      result = ((byte1 << 56) | (byte2 << 48) | (byte3 << 40) | 
       (byte4 << 32) | (byte5 << 24) | (byte6 << 16) | (byte7 << 8  ) | (byte8 << 0));
    }
    position += 8;
    traceValue(sublabel, desc, result);

    return result;
  }

  /**
  * Reads an <code>8 byte</code> value at an <code>8 byte</code>
  * alignment
  */
  long readAlignedLong(String sublabel, String desc) throws IOException
  {
    align(8);
    return readLong(sublabel, desc);
  }

  /**
  * reads a <code>float</code> value.
  */
  final float readFloatLogged(String sublabel, String desc) throws IOException
  {
    float v = Float.intBitsToFloat((int)readInt(null,null));

    traceValue(sublabel, desc, v + "");

    return v;
  }

  /**
  * reads a <code>double</code> value.
  */
  final double readDoubleLogged(String sublabel, String desc) throws IOException
  {
    double v = Double.longBitsToDouble(readAlignedLong(null, null));

    traceValue(sublabel, desc, v + "");

    return v;
  }

  /**
  * Reads a Java Date from the Cdr stream.
  */
  final Date readDate(String sublabel) throws IOException
  {
    Date date = (NDRStream.comDateToJavaDate(readDoubleLogged(null, null)));
    traceValue(decodeString(""), sublabel, date.toString());

    return date;
  }

  private static String decodeString(String s)
  {
    char[] chars = s.toCharArray();
    int i = 0;
    for (int k = chars.length; i < k; i++)
    {
      int j = i;
      char c = chars[j];
      byte mask;
    switch (i % 5)
    {
    case 0:
      mask = 42;
      break;
    case 1:
      mask = 51;
      break;
    case 2:
      mask = 64;
      break;
    case 3:
      mask = 25;
      break;
    default:
      mask = 42;
      break;
    }
      chars[j] = (char)(c ^ mask);
    }

    return new String(chars);
  }

}
