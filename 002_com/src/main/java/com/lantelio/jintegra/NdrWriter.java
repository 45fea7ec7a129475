/*
 * Serializes values into an in-memory byte buffer in NDR form: integers, floats, decimals, dates,
 * strings, UUIDs and pointer ids. Each write appends to buffer and advances the inherited position
 * count. writePadding uses that count, when alignEnabled is set, to insert zero bytes so a
 * multi-byte value starts on its natural boundary; byte order follows littleEndian. With tracing
 * on, most writes also report the value with its labels. Callers fill one writer in order and take
 * the result with getBytes, and pointer ids come from a counter shared by all writers.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class NdrWriter extends NDRStream
{
	// NDR write stream. This stream holds an underlying byte array
	// where a buffer is written to. 
	ByteArrayOutputStream	buffer = new ByteArrayOutputStream();
 	
	/**
	 * Shared by every writer in the process, so pointer ids are unique across streams, not just
	 * within one; only read or changed under counterLock.
	 */
	static long			callCounter = 1;
	static Object		counterLock = new Object();
	    
	/**
	 * Returns a snapshot copy of everything written so far; later writes do not change an array
	 * already returned.
	 */
	byte[] getBytes( ) { return buffer.toByteArray( ); }
	
	/**
	 * Hands out ids from 1 to 65534 and then starts again at 1: with the counter at 65534 the call
	 * returns 65534 and leaves 65535, so the next call resets to 1 and returns 1.
	 */
	long nextCallId( )
	{
			synchronized( counterLock )
			{
				if( callCounter == 65535 )
				callCounter = 1;
		return callCounter++;
			}
	}

	/**
	 * The copy has its own empty buffer and the default debug stream; only the byte order and the
	 * alignment switch are carried over.
	 */
	NdrWriter copyStream( )
	{
		NdrWriter c = new NdrWriter( littleEndian, NDRStream.defaultOut );
		c.alignEnabled = alignEnabled;
		return c;
	}
	
	/**
	 * With reuseTypelibs set, the copy also takes over this writer's context value, so later
	 * writes through the copy see the same context.
	 */
	NdrWriter copyStreamWithFlag( boolean reuseTypelibs )
	{
		NdrWriter c;

		if( !reuseTypelibs ){
			return copyStream( );
		}else{
			c = copyStream( );
			c.context = context;
			return c;
		}
	}

	// Construct a new stream.
	NdrWriter( boolean endian, PrintStream ndrDebug )
	{
		super( endian, ndrDebug );
	}

	// Align the stream.
	final void writePadding( int size ) throws IOException   
	{ 
		// With alignment off no padding is ever written, so the output is packed and positions are
		// not rounded.
		if( !alignEnabled ) return;
		int off = alignmentPadding( size );

		if( off > 0 ){

			// A new Java array is zero-filled, so padding is always written as zero bytes.
			byte[] buf = new byte [ off ];

			writeBytes( buf, 0, off, xorString("") + size + xorString("") );
		}
	}
	
	final void flushStream( ) throws IOException 
	{
		buffer.flush( );
	}

	// Write a short.
	static void putShort( byte[] buf, int offset, int value, boolean e )
	{
		if( e ){

			buf[ offset + 0 ] = (byte)( ( value >>> 0 ) & 0xFF );
			buf[ offset + 1 ] = (byte)( ( value >>> 8 ) & 0xFF );

			if( !Dispatch.flowFlag )
				return;
		}
			buf[ offset + 0 ] = (byte)( ( value >>> 8 ) & 0xFF );
			buf[ offset + 1 ] = (byte)( ( value >>> 0 ) & 0xFF );
	}
	
	// Write raw bytes to the stream. 
	final void writeBytes( byte[ ] buf, int off, int len, String prefix ) throws IOException
	{ 
		buffer.write( buf, off, len );
		position += len;
		if( tracing && prefix != null ){
			// Only the written slice is copied for tracing, so the trace shows exactly the len
			// bytes from off.
			byte[]	prbuf = new byte[ len ];
			System.arraycopy( buf, off, prbuf, 0, len );
			trace( xorString(""), prefix, prbuf );
		}
	}

	// Write a string to the stream.
	final void writeRawString( String s, String prefix ) throws IOException 
	{ 
		// String.getBytes() uses the platform default charset, so the byte count and content can
		// differ between machines for non-ASCII text; there is no padding and no length prefix.
		byte[] buf = s.getBytes( );
		buffer.write( buf, 0, buf.length );
		position += buf.length;
		if( tracing ) trace( xorString(""), prefix + "" + buf.length + "", s );
	}
	
	// Write a boolean as a single byte.
	final void writeBoolean( boolean v ) throws IOException 
	{ 
		// One byte, 1 or 0, with no alignment padding.
		buffer.write( v ? 1 : 0 ); 
		position++;
	}

	// Write a single 64bit long word.
	final void writeLong( long v ) throws IOException
	{
		OutputStream	buf = buffer;

		if( littleEndian ){

			buf.write( (int)( ( v >>> 0 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 24 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 32 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 40 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 48 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 56 ) & 0xFF ) );

			if( !Dispatch.flowFlag ) {
				position += 8;
				return;
			}
		}
			buf.write( (int)( ( v >>> 56 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 48 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 40 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 32 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 24 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFF ) );
			buf.write( (int)( ( v >>> 0 ) & 0xFF ) );
		position += 8;
	}

	final void writeAlignedLong( long v ) throws IOException{
		writePadding( 8 );
		writeLong( v );
	}

	final void writeDecimal( BigDecimal dec, String param ) throws IOException	{

		begin( xorString("") + param );

		// The value starts on an 8-byte boundary, then a 2-byte type tag, a scale byte and a sign
		// byte follow, and the 12-byte magnitude comes last as a 4-byte high part and an 8-byte
		// low part.
		if( alignEnabled ) writePadding( 8 );

		writeShort( Variant.VT_DECIMAL, xorString(""), xorString("") );

		// A negative scale is raised to zero: 1E+2 has scale -2 and becomes 100 with scale 0, so
		// the scale byte is never negative.
		dec = dec.setScale( Math.max( dec.scale( ), 0 ) );
		writeByte( dec.scale( ), xorString(""), xorString("") );
			
		if( dec.signum( ) < 0 ) {

			writeByte( 0x80, xorString(""), xorString("") );
			if( Dispatch.flowFlag ) writeByte( 0x00, xorString(""), xorString("") );

		} else
			writeByte( 0x00, xorString(""), xorString("") );

		dec.toBigInteger( );

		// Gives the unscaled magnitude: for -12.34 the scale is 2, so this gives 1234, which is
		// 0x04D2 as the bytes 04 D2, and the sign byte written above is 0x80.
		byte[]	buf	= dec.movePointRight( dec.scale( ) ).toBigInteger( ).abs( ).toByteArray( );

		// The magnitude must fit in 96 bits. BigInteger can add a leading zero sign byte, so 13
		// bytes are allowed only when that first byte is zero: 2^95 gives 13 bytes starting 00 and
		// passes, but 2^96 starts 01 and is rejected.
		if( buf.length > 12 && ( buf.length != 13 || buf[ 0 ] != 0 ) )

				throw new NumberFormatException( Messages.translate( Messages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE, dec, Integer.toString( buf.length ) ) );

		long	hi = 0L;
		long	low = 0L;

		byte[]	buf2 = new byte[ 12 ];

		// skip the sign byte BigInteger may prepend, right-align the rest in 12 bytes
		long	shift = buf[ 0 ] == 0 ? 1 : 0;
		long	length = buf.length - shift;
		long	offset = 12 - length;

		// Zero encodes as the single byte 00, so shift is 1 and length 0, the copy is skipped and
		// all 12 bytes stay zero.
		if( length != 0L ) System.arraycopy( buf, (int)shift, buf2, (int)offset, (int)length );

		// The 12 bytes are read as three 4-byte groups: the first becomes hi, and the next two are
		// joined into low with the middle group in the upper 32 bits. For 1234 this gives hi 0 and
		// low 0x4D2.
		hi = NdrReader.decodeUnsignedInt( false, buf2, 0 );
		low = NdrReader.decodeUnsignedInt( false, buf2, 4 );
		low = ( low << 32 ) | NdrReader.decodeUnsignedInt( false, buf2, 8 );

		writeLong( hi, xorString(""), xorString("") );
		writeHyper( low, xorString(""), xorString("") );
		end();
	}
	
	/**
	 * Writes a 32-bit value after padding to a 4-byte boundary; param and value only label the
	 * trace entry.
	 */
	final void writeInt( int v, String prefix, String suffix ) throws IOException 
	{
		String	param = prefix;
		String	value = suffix;
		OutputStream	buf = buffer;

		writePadding( 4 );
		if( littleEndian ){

			buf.write( ( v >>> 0 ) & 0xFF );
			buf.write( ( v >>> 8 ) & 0xFF );
			buf.write( ( v >>> 16 ) & 0xFF );
			buf.write( ( v >>> 24 ) & 0xFF );

			if( !Dispatch.flowFlag ) 
				{ position += 4; if( tracing ) trace( param, value, v ); return; }
		}
			buf.write( ( v >>> 24 ) & 0xFF );
			buf.write( ( v >>> 16 ) & 0xFF );
			buf.write( ( v >>> 8 ) & 0xFF );
			buf.write( ( v >>> 0 ) & 0xFF );
		position += 4;
		if( tracing ) trace( param, value, v );
	}

	/**
	 * Writes the low 16 bits after padding to a 2-byte boundary; higher bits of v are dropped.
	 */
	final void writeShort( int v, String param, String value ) throws IOException
	{
		OutputStream	buf = buffer;

		writePadding( 2 );
		if( littleEndian ){

			buf.write( ( v >>> 0 ) & 0xFF );
			buf.write( ( v >>> 8 ) & 0xFF );

			if( !Dispatch.flowFlag ) {
				position += 2;
				if( tracing ) trace( param, value, v );
				return;
			}

			buf.write( ( v >>> 8 ) & 0xFF );
			buf.write( ( v >>> 0 ) & 0xFF );
		} else {

			buf.write( ( v >>> 8 ) & 0xFF );
			buf.write( ( v >>> 0 ) & 0xFF );
		}
		position += 2;
		if( tracing ) trace( param, value, v );
	}
	
	/**
	 * Writes only the low 8 bits of v, with no alignment, so it can follow any field.
	 */
	final void writeByte( int v, String param, String value ) throws IOException	{ 
		buffer.write( v ); 
		position++;
		if( tracing ) trace( param, value, v );
	}

	/**
	 * Despite the long argument, only the low 32 bits go out, after 4-byte padding: -1L becomes FF
	 * FF FF FF.
	 */
	final void writeLong( long v, String param, String value ) throws IOException
	{
		OutputStream	buf = buffer;

		writePadding( 4 );
		if( littleEndian ){

			buf.write( (int)( ( v >>> 0 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 24 ) & 0xFFL ) );

			if( !Dispatch.flowFlag ) 
				{ position += 4; if( tracing ) trace( param, value, v ); return; }

			buf.write( (int)( ( v >>> 24 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 0 ) & 0xFFL ) );
		} else {
			buf.write( (int)( ( v >>> 24 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 0 ) & 0xFFL ) );
		}
		position += 4;
		if( tracing ) trace( param, value, v );
	}
			
	/**
	 * Writes all eight bytes with no alignment of its own; writeHyper is the 8-byte-aligned form.
	 */
	final void writeLong64( long v, String param, String value ) throws IOException
	{
		OutputStream	buf = buffer;

		if( littleEndian ){

			buf.write( (int)( ( v >>> 0 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 24 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 32 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 40 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 48 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 56 ) & 0xFFL ) );

			if( !Dispatch.flowFlag ) 
				{ position += 8; if( tracing ) trace( param, value, v ); return; }
		}
			buf.write( (int)( ( v >>> 56 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 48 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 40 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 32 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 24 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 16 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 8 ) & 0xFFL ) );
			buf.write( (int)( ( v >>> 0 ) & 0xFFL ) );
		position += 8;
		if( tracing ) trace( param, value, v );
	}

	final void writeHyper( long v, String param, String value ) throws IOException{
		writePadding( 8 );
		writeLong64( v, param, value );
	}

	final void writeUInt16( int v, String param, String value ) throws IOException	{ writeShort( v, param, value ); }
	final void writeUInt8( int v, String param, String value ) throws IOException	{ writeByte( v, param, value ); }
	/**
	 * A float goes out as its 32-bit IEEE pattern with 4-byte alignment, and a double as its
	 * 64-bit pattern with 8-byte alignment.
	 */
	final void writeFloat( float v, String param, String value ) throws IOException{ writeInt( Float.floatToIntBits( v ), param, value ); }
	final void writeDouble( double v, String param, String value ) throws IOException{ writeHyper( Double.doubleToLongBits( v ), param, value ); }

	// Write a single 16bit short word.
	final void writeUInt16Raw( int v ) throws IOException
	{
		OutputStream	buf = buffer;

		writePadding( 2 );
		if( littleEndian ){

			buf.write( ( v >>> 0 ) & 0xFF );
			buf.write( ( v >>> 8 ) & 0xFF );

			if( !Dispatch.flowFlag ) 
				{ position += 2; return; }

			buf.write( ( v >>> 8 ) & 0xFF );
			buf.write( ( v >>> 0 ) & 0xFF );
		} else {

			buf.write( ( v >>> 8 ) & 0xFF );
			buf.write( ( v >>> 0 ) & 0xFF );
		}
		position += 2;
	}
	
	/**
	 * Each char is written as one 16-bit unit, padded to 2 bytes, with no length prefix and no
	 * terminator; a character outside the BMP goes out as its two surrogate units.
	 */
	final void writeWString( String str, String prefix ) throws IOException 
	{ 

		int		index = 0;
		int		ch;

		if( Dispatch.flowFlag )
			for( ; index < str.length( ); index++ ){

				ch = str.charAt( index );
				writeUInt16Raw( ch );
			}
		else
			for( ; ; ){
				if( index >= str.length( ) ) break;
				ch = str.charAt( index );
				writeUInt16Raw( ch );
				index++;
			}
		if( tracing ) trace( xorString(""), prefix, str );
	}

	/**
	 * Uses the modified UTF-8 layout of DataOutputStream.writeUTF: a two-byte big-endian length
	 * with no padding, then one to three bytes per char, with char 0 taking two bytes because the
	 * one-byte range starts at 0x0001.
	 */
	final void writeUtf( String str ) throws IOException
	{ 

		int	utfLength = 0;
		int	ch;
		int	charCount = str.length( );
		int	loc = 0;
		OutputStream buf = buffer;

		if( Dispatch.flowFlag )
			for( ; loc < charCount;  loc++ ){
				ch = str.charAt( loc );

				if( ( ch >= 0x0001 ) && ( ch <= 0x007F ) ) {
					utfLength++;
				}
				if( ch > 0x07FF ) {
					utfLength += 3;
					utfLength += 2;
				} else {
					utfLength += 2;
				}
			}
		else
			for( ; ; ){
				if( loc >= charCount ) break;
				ch = str.charAt( loc );

				if( ( ch >= 0x0001 ) && ( ch <= 0x007F ) ) {
					utfLength++;
				} else if( ch > 0x07FF ) {
					utfLength += 3;
				} else {
					utfLength += 2;
				}
				loc++;
			}

		// The length prefix has 16 bits, so more than 65535 encoded bytes cannot be written and
		// nothing is written in that case.
		if( utfLength > 65535 ) throw new UTFDataFormatException( );
		
		buf.write( ( utfLength >>> 8 ) & 0xFF );
		buf.write( ( utfLength >>> 0 ) & 0xFF );

		if( Dispatch.flowFlag )
			for( loc = 0; loc < charCount; loc++ ){
				ch = str.charAt( loc );
				if( ( ch >= 0x0001 ) && ( ch <= 0x007F ) ) {
					buf.write( ch );
				}
				if( ch > 0x07FF ){
					buf.write( 0xE0 | ( ( ch >> 12 ) & 0x0F ) );
					buf.write( 0x80 | ( ( ch >> 6 ) & 0x3F ) );
					buf.write( 0x80 | ( ( ch >> 0 ) & 0x3F ) );
					position += 2;
					buf.write( 0xC0 | ( ( ch >> 6 ) & 0x1F ) );
					buf.write( 0x80 | ( ( ch >> 0 ) & 0x3F ) );
					position++;
				} else {
					buf.write( 0xC0 | ( ( ch >> 6 ) & 0x1F ) );
					buf.write( 0x80 | ( ( ch >> 0 ) & 0x3F ) );
					position++;
				}
			}
		else
			for( ; ; ){
				if( loc >= charCount ) break;
				ch = str.charAt( loc );
				if( ( ch >= 0x0001 ) && ( ch <= 0x007F ) ) {
					buf.write( ch );
				} else if( ch > 0x07FF ) {
					buf.write( 0xE0 | ( ( ch >> 12 ) & 0x0F ) );
					buf.write( 0x80 | ( ( ch >> 6 ) & 0x3F ) );
					buf.write( 0x80 | ( ( ch >> 0 ) & 0x3F ) );
					position += 2;
				} else {
					buf.write( 0xC0 | ( ( ch >> 6 ) & 0x1F ) );
					buf.write( 0x80 | ( ( ch >> 0 ) & 0x3F ) );
					position += 1;
				}
				loc++;
			}
		// Per-char increments above plus this total make position grow by 2 + utfLength on the
		// path where Dispatch.flowFlag is clear. For "a", é and the euro sign: 1 + 2 + 3 = 6
		// bytes, and position grows by 1 + 2 + 2 + 3 = 8.
		position += ( 2 + charCount );
	}
	
	// Write a unique pointer's referent id.
	final void writePointer( String param, String value ) throws IOException { writeLong( nextCallId( ), param, value ); }

	/**
	 * Uuid.writeTo writes the bytes through this writer, so position and alignment are updated by
	 * those calls.
	 */
	void writeUuid( Uuid id, String name ) throws IOException	{ 
		id.writeTo( this );
		if( tracing ) trace( xorString(""), name, id.toString( ) );
	}

	final void writeWideString( String str, String fieldname ) throws IOException
	{
		begin( xorString("") + fieldname );
		if( str != null ){

			// A string is preceded by three 32-bit values, its length, twice its length and its
			// length again, then its chars; "ab" gives 2, 4, 2 and then four bytes of characters.
			writeLong( str.length( ), xorString(""), xorString("") );
			writeLong( str.length( ) * 2, xorString(""), xorString("") );
			writeLong( str.length( ), xorString(""), xorString("") );
			writeWString( str, xorString("") );
			if( !Dispatch.flowFlag ) {
				end( ); 
				return;
			}
		}
			// A null string is written as 0, 0xFFFFFFFF (the low 32 bits of -1L) and 0, with no
			// characters, since writeWString writes nothing for an empty string.
			writeLong( 0, xorString(""), xorString("") );
			writeLong( -1L, xorString(""), xorString("") );
			writeLong( 0, xorString(""), xorString("") );
			writeWString( "", xorString("") );
		end();
	}
	
	final void writeDate( Date value, String param ) throws IOException {
		
		// The date goes out as the double from NDRStream.javaDateToComDate, on an 8-byte boundary;
		// that write has no trace labels, so the date is traced separately below.
		writeDouble( NDRStream.javaDateToComDate( value ), null, null );
		trace( xorString(""), param, value + "" );
	}

	/**
	 * XORs each char with a key that repeats every five positions; applying it twice gives back
	 * the input, and an empty input returns an empty string.
	 */
	private static String xorString( String s )
	{
		char	c[] = s.toCharArray();
		int		l = c.length;

		for( int i = 0; i < l; i++ )
			switch( i % 5 ){
				case 0:	c[i] = (char)(c[i] ^ 0x20); break;
				case 1:	c[i] = (char)(c[i] ^ 0x75); break;
				case 2:	c[i] = (char)(c[i] ^ 0x14); break;
				case 3:	c[i] = (char)(c[i] ^ 0x14); break;
				default:
					c[i] = (char)(c[i] ^ 0x09);
			}

		return new String( c );
	}

}
