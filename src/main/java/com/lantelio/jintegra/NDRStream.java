package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/**
 * The base of the NDR reader and writer: byte order, the alignment switch, the position in the
 * stream (from which natural alignment is measured, after a reserved base), the context shared by
 * copies, and the trace, which the grouping calls feed and which has no effect on the wire.
 */
abstract class NDRStream
{
    /** The stream to which new streams trace; none when null. */
    static PrintStream defaultOut;

    // Days between the COM epoch (30 December 1899) and the Java epoch
    private static final long EPOCH_DAYS = 25569;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY_MILLIS = 86400000L;

    boolean littleEndian;
    boolean alignEnabled = true;
    int position;
    int baseOffset;
    boolean tracing;
    PrintStream traceStream;
    Object context;
    private int depth;

    NDRStream(boolean littleEndian, PrintStream out)
    {
        this.littleEndian = littleEndian;
        traceStream = out;
        tracing = out != null;
    }

    final boolean isLittleEndian()
    {
        return littleEndian;
    }

    final void setLittleEndian(boolean littleEndian)
    {
        this.littleEndian = littleEndian;
    }

    /** Turns NDR natural alignment on (stub data) or off. */
    final void setAligned(boolean aligned)
    {
        alignEnabled = aligned;
    }

    final int getPosition()
    {
        return position;
    }

    /** Alignment is measured as if this many bytes (the PDU header) came before the stream. */
    final void setBaseOffset(int n)
    {
        baseOffset = n;
    }

    /** The number of padding bytes that bring the stream to a multiple of n. */
    final int alignmentPadding(int n)
    {
        // n must be positive. With position 13, base 0 and n 8, rest is 5 and 3 bytes of padding
        // follow. With base 16 and position 0, none are needed.
        int rest = (position + baseOffset) % n;
        return rest == 0 ? 0 : n - rest;
    }

    /** Opens a traced group (a structure, a section); no effect on the wire. */
    final void begin(String name)
    {
        if (tracing)
        {
            trace(name, "", "");
        }
        // Depth counts even without tracing, so each begin needs its end or later trace lines
        // indent too deep.
        depth++;
    }

    /** Closes the traced group opened last. */
    final void end()
    {
        depth--;
    }

    final void trace(String name, String type, Object value)
    {
        if (!tracing)
        {
            return;
        }
        StringBuilder b = new StringBuilder();
        b.append(String.format("%5d ", position));
        for (int i = 0; i < depth; i++)
        {
            b.append("  ");
        }
        b.append(name).append(' ').append(type).append(' ');
        if (value instanceof byte[])
        {
            byte[] bytes = (byte[]) value;
            for (int i = 0; i < bytes.length; i++)
            {
                // Masked to 0 to 255 so each byte prints as two hex digits.
                b.append(String.format("%02x", bytes[i] & 0xFF));
            }
        }
        else
        {
            b.append(value);
        }
        traceStream.println(b);
    }

    /** Traces a whole PDU in hex. */
    final void dumpPdu(byte[] pdu)
    {
        trace("", "", pdu);
    }

    /** A DECIMAL: its scale, sign byte (0x80 negative), high 32 bits and low 64 bits. */
    static BigDecimal toBigDecimal(int scale, int sign, long hi32, long lo64)
    {
        // lo64 is read as unsigned: -1 gives 2^64 - 1, not -1.
        BigInteger lo = BigInteger.valueOf(lo64 >>> 1).shiftLeft(1).or(BigInteger.valueOf(lo64 & 1));
        // A 96-bit magnitude: the unsigned high 32 bits sit above the low 64.
        BigInteger value = BigInteger.valueOf(hi32 & 0xFFFFFFFFL).shiftLeft(64).or(lo);
        if ((sign & 0x80) != 0)
        {
            value = value.negate();
        }
        // The scale byte counts decimal places: 12345 with scale 2 is 123.45.
        return new BigDecimal(value, scale & 0xFF);
    }

    /** A COM DATE (days since 30 December 1899, local time) as a Java date. */
    static Date comDateToJavaDate(double comDate)
    {
        // Whole days plus a fraction of a day, rounded to the millisecond: 25569.5 is noon on 1
        // January 1970, local time.
        long local = Math.round((comDate - EPOCH_DAYS) * DAY_MILLIS);
        // Subtracting the zone offset turns local wall-clock time into UTC.
        return new Date(local - TimeZone.getDefault().getOffset(local));
    }

    static double javaDateToComDate(Date date)
    {
        long utc = date.getTime();
        long local = utc + TimeZone.getDefault().getOffset(utc);
        // The inverse: in a UTC zone, the Java epoch gives 25569.0.
        return (double) local / DAY_MILLIS + EPOCH_DAYS;
    }
}
