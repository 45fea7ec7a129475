/*
 * Describes one connection-point update as a remote call: an object id, an index, and two lists of
 * 64-bit ids (added and removed) that writeRequest encodes and readEntries decodes in the same
 * order. Each list is sent as a referent id and element count followed by its hyper values, with
 * the two counts also sent up front as unsigned shorts. readResponse then captures the object id,
 * reference count and sequence number returned, and writeRelease reuses the stored oid with a
 * caller-supplied sequence.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the ConnectionPointList structure.
 */
class ConnectionPointList extends Rpc {

	/**
	 * Ids to add, held as Long elements; writeRequest casts each element to Long, so any other
	 * element type fails there with a ClassCastException.
	 */
	Vector add;
	/**
	 * Ids to remove, under the same Long-only rule as add.
	 */
	Vector del;
	long oid;
	/**
	 * Set only by readResponse; zero until a response has been read.
	 */
	int refCount;
	/**
	 * Sequence value from the last response, read as an unsigned long into a long so it cannot go
	 * negative.
	 */
	long seq;
	int index;
	/**
	 * Accessor method for add
	 */
	public Vector getAdd()
	{
		return add;
	}

	/**
	 * Accessor method for del
	 */
	public Vector getDel()
	{
		return del;
	}
	
	/**
	 * Accessor method for oid
	 */
	long getOid()
	{
		return oid;
	}

	
	/**
	 * Modifier method for oid
	 */
	void setOid(long oid)
	{
		this.oid = oid;
	}

	
	/**
	 * Stores the caller's vectors by reference, so later changes to them show up in the next
	 * writeRequest.
	 */
	ConnectionPointList(Vector add, Vector del, long oid, int cindex)
	{
		this.add = add;
		this.del = del;
		this.oid = oid;
		this.index = cindex;		
	}
	
	/**
	 * Starts with empty lists, so writeRequest sends zero counts unless ids are added first.
	 */
	ConnectionPointList()
	{
		add = new Vector();
		del = new Vector();		
	}

	

	int getOpnum()
	{
		return 2;
	}

	
	String getName()
	{
		return decode("");
	}

	
	void readEntries(ByteUtil in) throws IOException
	{
		int flag = com.lantelio.jintegra.Dispatch.controlFlag;

		
		

		// The mode is switched before anything is read, so every later read in this method uses
		// it.
		in.setMode(true);
		in.begin (decode(""));

		// Fresh vectors replace the current ones, so vectors handed to the constructor are left
		// unchanged by a read.
		add= new Vector();
		del= new Vector();

		oid  = in.readHyper  (decode(""), decode(""));
		index = in.readUnsignedShort  (decode(""), decode(""));
		// The two counts read here bound how many ids the loops below take from the stream.
		int addSize = in.readUnsignedShort  (decode(""), decode(""));
		int delSize = in.readUnsignedShort  (decode(""), decode(""));
		// These two values are read to move past them and are not kept.
		in.readUnsignedLong  (decode(""), decode(""));
		in.readUnsignedLong  (decode(""), decode(""));

		in.begin (decode(""));
		IRest:for (int i=0; flag != 0 || i<addSize; i++)
		{
			long id = in.readHyper  (decode(""), decode(""));
			add.addElement(new Long(id));
		}

		
		in.end();
		in.readUnsignedLong  (decode(""), decode(""));
		in.readUnsignedLong  (decode(""), decode(""));		
		in.begin (decode(""));
		in.begin (decode(""));
		IRest:for (int i=0; flag != 0 || i<delSize; i++)
		{
			long id = in.readHyper  (decode(""), decode(""));
			del.addElement(new Long(id));
		}

		in.end();
		if (flag == 0)
			in.end();
	}


	
	void writeRequest(NdrWriter out) throws IOException
	{
		int flag = com.lantelio.jintegra.Dispatch.controlFlag;
		
		out.begin(decode(""));

		out.writeHyper(oid,   decode(""), decode("") );
		out.writeUnsignedShort (index, decode(""), decode("") );
		out.writeUnsignedShort (add.size(), decode(""), decode("") );
		out.writeUnsignedShort (del.size(), decode(""), decode("") );
		// The referent id and element count written before the add ids correspond to the two
		// values readEntries skips before its first loop.
		out.writeUnsignedLong( out.nextReferentId(),        decode(""),           decode("") );
		out.writeUnsignedLong( (long)add.size(), decode(""),           decode("") );

		out.begin(decode(""));
		IRest:for (Enumeration eenum=add.elements(); flag != 0 || eenum.hasMoreElements();)
		{
			Long n = (Long)eenum.nextElement();
			out.writeHyper  (n.longValue(), decode(""),   decode("") );
		}

		
		out.end();
		// Same referent-id and count prefix as the add list, here for the remove list.
		out.writeUnsignedLong( out.nextReferentId(),        decode(""),           decode("") );
		out.writeUnsignedLong( (long) del.size(),        decode(""),           decode("") );
		out.begin (decode(""));

		IRest:for (Enumeration eenum=del.elements(); flag != 0 || eenum.hasMoreElements();)
		{
			Long n = (Long)eenum.nextElement();
			out.writeHyper  (n.longValue(), decode(""),   decode("") );
		}

		out.end();
		if (flag == 0)
			out.end();
	}

	
	/**
	 * Fills oid, refCount and seq from a single nested block and leaves add and del untouched.
	 */
	void readResponse(ByteUtil in) throws IOException
	{
		in.begin(decode(""));

		oid  = in.readHyper  (decode(""), decode(""));

		refCount = in.readUnsignedShort  (decode(""), decode(""));
		seq  = in.readUnsignedLong  (decode(""), decode(""));

		in.end();
		
	}
	

	void writeRelease(NdrWriter out, long releaseSeq) throws IOException
	{
		out.begin(decode(""));
		
        out.writeHyper (oid,        decode(""), decode(""));
		// A zero count goes between the object id and the release sequence.
		out.writeUnsignedShort (0, decode(""), decode(""));
		out.writeUnsignedLong (releaseSeq, decode(""), decode(""));
		out.end ();
	}


	
	// XOR-decodes a string with a five-character repeating key
    private static String decode(String x)
	{
		char[] s = x.toCharArray();
		int n = s.length;
		for (int i=0; i<n; i++)
			s[i] ^= switch (i%5) {
				case 0: yield 'k';
				case 1: yield '/';
				case 2: yield '5';
				case 3: yield '0';
				default: yield '\\';
			};
		return new String(s);
	}
}
