/*
 * Serializes numbers, strings, decimals, dates and UUIDs into an in-memory byte buffer, in the
 * byte order chosen at construction. When alignment is on, it inserts zero padding before
 * multi-byte fields. Each write appends to the shared buffer and advances the inherited
 * bytesWritten counter, and writePadding asks the inherited paddingFor how many zero bytes to add.
 * Composite writers such as writeDecimal and writeBstr build on the scalar writers and bracket
 * their fields with beginGroup and endGroup, and most writers also pass the value to trace when
 * logging is on. copyConfig and copyWithFlag start fresh writers with the same settings, and
 * toByteArray2 returns the accumulated bytes.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * <code>CdrOutput</code> is the writer for marshalling data into  
 * the Network Data Representation (NDR). 
 */
final class CdrOutput extends NDRStream {
    /**
     * Holds every marshalled byte and is never reset here, so a new message needs a new writer,
     * such as one from copyConfig.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Shared by all instances and read or changed only while holding sequenceLock.
     */
    static long sequenceCounter = 1;
    static Object sequenceLock = new Object();

    byte[] toByteArray2() {
        return buffer.toByteArray();
    }
    
    /**
     * Hands out 1 to 0xFFFE in turn across all instances, so 0 and 0xFFFF are never returned. For
     * example, after 0xFFFE is returned the counter holds 0xFFFF, so the next call resets it and
     * returns 1.
     */
    long nextSequence() {
    	synchronized (sequenceLock) {
    		if (sequenceCounter == 0xFFFF) { 
    			sequenceCounter = 1;
    		}
    		return sequenceCounter++;
    	}
    }
 
    /**
     * The copy gets an empty buffer but keeps the byte order, log stream and alignment flag, so it
     * encodes the same way without the written data.
     */
    CdrOutput copyConfig() {
        CdrOutput s = new CdrOutput(littleEndian, logStream);
        s.alignData = alignData;
        return s;
    }
    
    /**
     * sharedContext is carried over only when clientReqFlag is true; otherwise the result is the
     * same as copyConfig.
     */
    CdrOutput copyWithFlag(boolean clientReqFlag) {
        if (!clientReqFlag) {
            return copyConfig();
        }
        CdrOutput s = copyConfig();
        s.sharedContext = sharedContext;
        return s;
    }

    CdrOutput(boolean littleEndian, PrintStream debugStream) {
        super(littleEndian, debugStream);
    }
    
    /**
     * Writes alignment padding, if desired.
     * @param n 2,4,8 indicating the desired alignment
     */
    final void writePadding(int n) throws IOException {
        // With alignment off, fields are packed back to back and no padding bytes are ever
        // written.
        if (!alignData) {
            return;
        }
        // The zero bytes go through writeBytes, so padding is counted in bytesWritten and traced
        // like any other data.
        int paddingBytes = paddingFor(n);
        if (paddingBytes > 0) {
            writeBytes(new byte[paddingBytes], 0, paddingBytes, unscramble("")+n+unscramble(""));
        }
    }

    final void flush() throws IOException {
        buffer.flush();    
    }
    
    /**
     * Stores the low 16 bits of value at output[offset] and output[offset+1]. For example, 0x1234
     * becomes 34 12 when littleEndian is set, otherwise 12 34.
     */
    static void encodeShort(byte[] output, int offset, int value, boolean littleEndian) {
        if (littleEndian) {
            output[offset] = (byte) ((value >>> 0) & 0xFF);
            output[offset + 1] = (byte) ((value >>> 8) & 0xFF);
            if (!Dispatch.alternateFlow) return;
        }
        output[offset] = (byte) ((value >>> 8) & 0xFF);
        output[offset + 1] = (byte) ((value >>> 0) & 0xFF);
    }

    /**
     * Appends count bytes starting at offset and adds count to bytesWritten. When logging, only
     * that slice is copied for the trace, and a null comment turns off tracing for this call.
     */
    final void writeBytes(byte[] data, int offset, int count, String comment) throws IOException {
        buffer.write(data, offset, count);
        bytesWritten += count;
        if (logging) { // debug
            if (comment != null) {
                byte[] copy = new byte[count];
                System.arraycopy(data, offset, copy, 0, count);
                trace(
                    unscramble(""), comment, copy);
            }
        }
    }
    
    /**
     * Uses the platform default charset, so the byte count can differ from s.length() for
     * non-ASCII text. No length prefix or padding is written, and bytesWritten grows by the
     * encoded length.
     */
    final void writeRawString(String s, String comment) throws IOException {
        byte[] sBytes = s.getBytes();
        buffer.write(sBytes, 0, sBytes.length);
        bytesWritten += sBytes.length;
        if (logging) { // debug
            trace(unscramble(""), comment+""
                    +sBytes.length+"", s);
        }
    }

    /**
     * Writes a single byte, 1 or 0, with no padding and no trace.
     */
    final void writeBoolean(boolean value) throws IOException {
        buffer.write(value ? 1 : 0);
        ++bytesWritten;
    }

    /**
     * Writes all 8 bytes without padding or tracing; writeAlignedLong adds the padding. For
     * example, 0x0102030405060708 is written 08 07 06 05 04 03 02 01 little-endian.
     */
    final void writeLong(long value) throws IOException {
        OutputStream o = buffer;
        if (littleEndian) {
            o.write((int) ((value >>> 0) & 0xFF));
            o.write((int) ((value >>> 8) & 0xFF));
            o.write((int) ((value >>> 16) & 0xFF));
            o.write((int) ((value >>> 24) & 0xFF));
            o.write((int) ((value >>> 32) & 0xFF));
            o.write((int) ((value >>> 40) & 0xFF));
            o.write((int) ((value >>> 48) & 0xFF));
            o.write((int) ((value >>> 56) & 0xFF));
            if (!Dispatch.alternateFlow) {
                bytesWritten += 8;
                return;
            }
        }
        o.write((int) ((value >>> 56) & 0xFF));
        o.write((int) ((value >>> 48) & 0xFF));
        o.write((int) ((value >>> 40) & 0xFF));
        o.write((int) ((value >>> 32) & 0xFF));
        o.write((int) ((value >>> 24) & 0xFF));
        o.write((int) ((value >>> 16) & 0xFF));
        o.write((int) ((value >>> 8) & 0xFF));
        o.write((int) ((value >>> 0) & 0xFF));
        bytesWritten += 8;
   }

    final void writeAlignedLong(long value) throws IOException {
        // Padding comes first so that, with alignment on, the 8 value bytes start on the boundary
        // rather than the padding splitting them.
        writePadding(8);
        writeLong(value); 
    }
    
    /**
     * XORs each character with one of five fixed keys, picked by its index modulo 5, so running it
     * a second time gives back the input.
     */
    private static String unscramble(String source) {
        char[] result = source.toCharArray();
        for (int i = 0, len = result.length; i < len; ++i) { 
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 74;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result);
    }
    
    final void writeDecimal(BigDecimal value, String comment) throws IOException {
        beginGroup(unscramble("")+comment);
        /*
         * typedef struct tagDEC {
         *    USHORT wReserved;
         *    union {
         *        struct {
         *            BYTE scale;
         *            BYTE sign;
         *        };
         *        USHORT signscale;
         *    };
         *    ULONG Hi32;
         *    union {
         *        struct  {
         *    #ifdef _MAC
         *            ULONG Mid32;
         *            ULONG Lo32;
         *    #else
         *            ULONG Lo32;
         *            ULONG Mid32;
         *    #endif
         *        };
         *        DWORDLONG Lo64;
         *    };
         * } DECIMAL;
         */
        if (alignData) {
            // writePadding checks alignData itself, so this guard only skips the call.
            writePadding(8);
        }
        // reserved word holds the type code 14
        writeInt16(14, unscramble(""), unscramble(""));
        // unsigned byte scale
        value = value.setScale(Math.max(value.scale(), 0));
        // The setScale line above raises a negative scale to 0, so the scale byte is never
        // negative. For example, 1.2E+3 (unscaled 12, scale -3) becomes 1200 with scale 0.
        writeInt8(value.scale(), unscramble(""), unscramble(""));
        // sign
        if (value.signum() < 0) {
            // Only the sign byte marks a negative value, with 128 (high bit set); zero and
            // positive values use 0. The magnitude below is always taken as an absolute value.
            writeInt8(128, unscramble(""), unscramble(""));
            if (Dispatch.alternateFlow) {
                writeInt8(0, unscramble(""), unscramble(""));
            }
        } else {
            writeInt8(0, unscramble(""), unscramble(""));
        }
        value.toBigInteger();
        // complete decimal scalevalue
        byte[] data = value.movePointRight(value.scale()).toBigInteger().abs().toByteArray();
        // The unscaled magnitude must fit in 96 bits. That means up to 12 bytes, or 13 when the
        // first byte is only the zero sign byte that toByteArray adds. For example, 2^96-1 is 13
        // bytes starting with 0 and passes, while 2^96 starts with 1 and is rejected.
        if (data.length > 12 && 
                (data.length != 13 || data[0] != 0)) {
            throw new NumberFormatException(Messages.translate(Messages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE,
                        value, Integer.toString(data.length)));
        }
        // This local array hides the buffer field inside this method and holds a 12-byte
        // big-endian image of the magnitude.
        byte buffer[] = new byte[12];
        // if high bit of first byte is set, then there is an extra byte present
        // to indicate unsigned value
        int offset = data[0] == 0 ? 1 : 0;
        // Dropping a leading zero byte and right-aligning the rest zero-extends the magnitude. For
        // example, 255 gives data 00 FF, so offset is 1 and FF lands in buffer[11].
        int copyLength = data.length - offset;
        int ppos = 12 - copyLength;
        // Zero gives data {0}, so copyLength is 0, nothing is copied and the image stays all
        // zeros.
        if (copyLength != 0) {
            System.arraycopy(data, offset, buffer, ppos, copyLength);
        }
        // High
        long  H = CdrInput.readUnsignedIntAt(false, buffer, 0);
        // Low
        long L = CdrInput.readUnsignedIntAt( false, buffer, 4) << 32;
        // Bytes 0 to 3 form Hi32 and bytes 4 to 11 form the 64-bit low part, each 4-byte group
        // read with the littleEndian flag off. For example, 2^32 gives H = 0 and L = 0x100000000.
        L |= CdrInput.readUnsignedIntAt(false, buffer, 8);
       // After the padding at the start, the header takes 2+1+1 bytes and Hi32 takes 4 more, so
       // the 8-byte low part that writeInt64Field pads for is already aligned.
       writeUInt32(H, unscramble(""), unscramble(""));
        writeInt64Field(L, unscramble(""), unscramble(""));
        endGroup();
    }
    
    final void writeInt32(int value, String component, String comment) throws IOException {
        OutputStream o = buffer;
        // The 4-byte writers pad for themselves, unlike writeLong. For example, 0x11223344 is
        // written 44 33 22 11 little-endian or 11 22 33 44 big-endian.
        writePadding(4);
        if (littleEndian) {
            o.write(value >>> 0 & 0xFF);
            o.write(value >>> 8 & 0xFF);
            o.write(value >>> 16 & 0xFF);
            o.write(value >>> 24 & 0xFF);
            if (!Dispatch.alternateFlow) {
                bytesWritten += 4;
                if (logging) { // debug
                    trace(component, comment, value);
                }
                return;
            }
        }
        o.write(value >>> 24 & 0xFF);
        o.write(value >>> 16 & 0xFF);
        o.write(value >>> 8 & 0xFF);
        o.write(value >>> 0 & 0xFF);
        bytesWritten += 4;
        if (logging) { // debug
            trace(component, comment, value);
        }
    }
    
    final void writeInt16(int value,  String component, String comment) throws IOException {
        OutputStream o = buffer; 
        // Only the low 16 bits are kept by the masks; for example, 0x12345 is written 45 23
        // little-endian.
        writePadding(2);
        if (littleEndian) {
            o.write(value  >>> 0 & 0xFF);
            o.write(value  >>> 8 & 0xFF);
            if (Dispatch.alternateFlow) {
                o.write(value  >>> 8 & 0xFF);
                o.write(value  >>> 0 & 0xFF);
            }
        } else {
            o.write(value  >>> 8 & 0xFF);
            o.write(value  >>> 0 & 0xFF);
        }
        bytesWritten += 2;
        if (logging) { // debug
            trace(component, comment, value);
        }
    }

    /**
     * OutputStream.write keeps only the low 8 bits, so 128 in writeDecimal becomes the byte 0x80.
     * No padding is applied.
     */
    final void writeInt8(int value,  String component, String comment) throws IOException {
        OutputStream o = buffer;
        o.write(value);
        ++bytesWritten;
        if (logging) { // debug
            trace(component, comment, value);
        }
    }
    
    /**
     * Taking a long lets unsigned values up to 0xFFFFFFFF pass. Only the low 32 bits are written,
     * so writeBstr's -1 comes out as FF FF FF FF.
     */
    final void writeUInt32(long value,  String component, String comment) throws IOException {
        OutputStream o = buffer;
        writePadding(4);
        if (littleEndian) {
            o.write((int)(value  >>> 0 & 0xFF));
            o.write((int)(value  >>> 8 & 0xFF));
            o.write((int)(value  >>> 16 & 0xFF));
            o.write((int)(value  >>> 24 & 0xFF));
            if (!Dispatch.alternateFlow) {
                bytesWritten += 4;
                if (logging) { // debug
                    trace(component, comment, value);
                }
                return;
            }
        }
        o.write((int)(value  >>> 24 & 0xFF));
        o.write((int)(value  >>> 16 & 0xFF));
        o.write((int)(value  >>> 8 & 0xFF));
        o.write((int)(value  >>> 0 & 0xFF));
        bytesWritten += 4;
        if (logging) { // debug
            trace(component, comment, value);
        }
    }
    
    /**
     * This does no padding; writeInt64Field and writeDouble add the 8-byte padding first when it
     * is needed.
     */
    final void writeInt64(long value, String component, String  comment) throws IOException {
        OutputStream o = buffer;
        if (littleEndian) {
            o.write((int) (value  >>> 0 & 0xFF));
            o.write((int) (value  >>> 8 & 0xFF));
            o.write((int) (value  >>> 16 & 0xFF));
            o.write((int) (value  >>> 24 & 0xFF));
            o.write((int) (value  >>> 32 & 0xFF));
            o.write((int) (value  >>> 40 & 0xFF));
            o.write((int) (value  >>> 48 & 0xFF));
            o.write((int) (value  >>> 56 & 0xFF));
            if (!Dispatch.alternateFlow) {   
                bytesWritten += 8;
                if (logging) { 
                    trace(component, comment, value);
                }
                return;
            }
        }
        o.write((int) (value  >>> 56 & 0xFF));
        o.write((int) (value  >>> 48 & 0xFF));
        o.write((int) (value  >>> 40 & 0xFF));
        o.write((int) (value  >>> 32 & 0xFF));
        o.write((int) (value  >>> 24 & 0xFF));
        o.write((int) (value  >>> 16 & 0xFF));
        o.write((int) (value  >>> 8 & 0xFF));
        o.write((int) (value  >>> 0 & 0xFF));
        bytesWritten += 8;
        if (logging) { 
            trace(component, comment, value);
        }
    }

    final void writeInt64Field(long value, String component, String comment) throws IOException {
        writePadding(8);
        writeInt64(value, component, comment);
    }

    /**
     * Padding to 2 already happens inside writeInt16, so no extra step is needed here.
     */
    final void writeInt16Field(int value, String component, String comment) throws IOException {
        writeInt16(value, component, comment);
    }

    final void writeInt8Field(int value, String component, String comment) throws IOException {
        writeInt8(value, component, comment);
    }
    
    /**
     * The float is sent as its IEEE 754 bit pattern through the 4-aligned writer; for example,
     * 1.0f becomes 0x3F800000.
     */
    final void writeFloat(float value, String component, String comment) throws IOException {
        writeInt32(Float.floatToIntBits(value), component,  comment);
    }

    /**
     * Doubles get 8-byte padding through writeInt64Field; for example, 1.0 becomes
     * 0x3FF0000000000000.
     */
    final void writeDouble(double value, String component, String comment) throws IOException {
        writeInt64Field(Double.doubleToLongBits(value), component, comment);
    }

    /**
     * Encodes like writeInt16 but never traces, so writeUtf16String can write one unit per char
     * without producing a trace line for each.
     */
    final void writeInt16Plain(int value) throws IOException {
        OutputStream o = buffer;
        writePadding(2);
        if (littleEndian) {
            o.write(value  >>> 0 & 0xFF);
            o.write(value  >>> 8 & 0xFF);
            if (Dispatch.alternateFlow) {
                o.write(value  >>> 8 & 0xFF);
                o.write(value  >>> 0 & 0xFF);
            }
        } else {
            o.write(value  >>> 8 & 0xFF);
            o.write(value  >>> 0 & 0xFF);
        }
        bytesWritten += 2;
    }   

    /**
     * Writes each UTF-16 code unit as a 2-byte value, with no length prefix and no terminator. A
     * surrogate pair goes out as two units, and one trace line covers the whole string.
     */
    final void writeUtf16String(String s, String comment) throws IOException {
        OutputStream o = buffer;
        for (int i = 0, len = s.length(); i < len; i++) {
            writeInt16Plain(s.charAt(i));
        }
        if (logging) { // debug
            trace(unscramble(""), comment, s);
        }
    }
    
     /**
      * Writes the modified UTF-8 of DataOutput.writeUTF: a 2-byte big-endian length, then 1 to 3
      * bytes per char, with U+0000 using the 2-byte form. It ignores littleEndian and padding.
      */
     final void writeUtf8String(String s) throws IOException {
        OutputStream o = buffer;

        int len = s.length(); 
        int utflen = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 2;
                utflen += 1;
            } else {
                utflen += 2;
            }
        }        
        
        // The length prefix holds only 16 bits, so longer encodings are rejected before any byte
        // is written.
        if (utflen > 65535) throw new UTFDataFormatException(); 

        o.write((utflen >>> 8) & 0xFF);
        o.write((utflen >>> 0) & 0xFF);
        
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                o.write(c);
            }
            else if (c > 0x07FF) {
                o.write(0xE0 | ((c >> 12) & 0x0F));
                o.write(0x80 | ((c >>  6) & 0x3F));
                o.write(0x80 | ((c >>  0) & 0x3F));
                bytesWritten += 2;
            } else {
                o.write(0xC0 | ((c >>  6) & 0x1F));
                o.write(0x80 | ((c >>  0) & 0x3F));
                bytesWritten += 1;
            }
        }
        // The total is len plus the 2 prefix bytes, plus the extra 1 or 2 already added for each
        // multi-byte char. For example, "aé" gives 2+2+1 = 5, which is utflen 3 plus 2.
        bytesWritten += len + 2;
    } 

   
    /**
     * The Uuid writes its own byte layout through this stream; only the trace line is added here.
     */
    void writeUuid(Uuid uuid, String comment) throws IOException {
        uuid.writeTo(this);
        if (logging) { 
            trace(unscramble(""), comment, uuid.toString());
        }
    }

    /**
     * A non-null string is written as three 32-bit counts (length, twice the length, length) and
     * then its UTF-16 units; for example, "ab" gives 2, 4, 2 and then four bytes. For null, the
     * counts are 0, FFFFFFFF and 0, with no characters.
     */
    final void writeBstr(String str, String comment)
            throws IOException {
        beginGroup(unscramble("")+comment);
        if (str != null) {
            writeUInt32(str.length(), unscramble(""), unscramble(""));
            writeUInt32(str.length() * 2, unscramble(""), unscramble(""));
            writeUInt32(str.length(), unscramble(""), unscramble(""));
            writeUtf16String(str, unscramble(""));
            if (!Dispatch.alternateFlow) {
                endGroup();
                return;
            }
        } 
        writeUInt32(0, unscramble(""), unscramble("")); writeUInt32(-1, unscramble(""), unscramble(""));
        writeUInt32(0, unscramble(""), unscramble("")); writeUtf16String("", unscramble(""));
        endGroup();
    }
    
    /**
     * The date is converted by the inherited javaDateToComDate and sent as an 8-aligned double.
     * Null labels are passed to the inner write, so the only trace line is the one here.
     */
    final void writeDate(Date date, String comment) throws IOException {
        writeDouble(javaDateToComDate(date), null, null);
        trace(unscramble(""), comment, date+"");
    }
    
}
