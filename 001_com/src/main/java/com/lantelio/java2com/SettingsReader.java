/*
 * Parses a small XML-like format into a tree. Each SettingsReader reads one element from the
 * shared PushbackReader and stores its tag name, attributes, concatenated text and child readers;
 * the constructor builds the children recursively. Lookahead works by pushing characters back, up
 * to two at once, so the reader needs a pushback buffer of at least two characters. Leading '<?'
 * declarations are skipped, one named entity is turned into '<', and malformed input ends in
 * RuntimeException or EOFException.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class SettingsReader 
{
	/** the 'raw' reader */
	PushbackReader reader;
	/** the current character */
	char current;
	/** whether the current character came from an entity */
	boolean entity;
	/** the tag name */
	String tagName = "";
	/** the text of this tag */
	String text = "";
	/** the attributes of this tag */
	Hashtable attributes = new Hashtable();
	/** the sub tags */
	Vector children = new Vector();
	
	/** reads the next character */
	void next() throws IOException
	{
		int i = reader.read(); 
		if (i == -1) { throw new EOFException(); }
		current = (char)i;
		// The entity flag lets callers tell a decoded '<' from a real tag opener.
		entity = (current == '&');
		if (entity) { readEntity(); }
	}

	/** reads an entity */
	void readEntity() throws IOException
	{
		String s = "";
		int i = reader.read(); 
		if (i == -1) { throw new EOFException(); }
		current = (char)i;
		while (true)
		{
			if (current == ';')
			{
				// Only one entity name is accepted and it becomes '<'; any other name throws with
				// that name in the message.
				boolean found = s.equals(unscramble(""));
				if (found) {current = '<'; break;}
				
				throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH,s));
			}

			s += current;
			i = reader.read(); 
			if (i == -1) { throw new EOFException(); }
			current = (char)i;
		}
	}
	
	/** constructs a new reader */
	SettingsReader (PushbackReader r) throws IOException 
	{
		reader = r; 
		// Reads the tag name and attributes; readAttributes leaves the terminator unread, so the
		// next read sees either '/' for a self-closing tag or '>'.
		skipDeclaration();
		readAttributes();
		next();		
		if (current == '/')
		{
			expect('>');
			return;
		}
		reader.unread(current);
		expect('>');
		boolean tagClosed = false;
		while (!tagClosed)
		{
			next();
			// A '<' that came from an entity is kept as text instead of opening a tag.
			if (current == '<' && !entity)
			{
				skipWhitespace();
				next();
				if (current == '/')
					{readEndTag(); tagClosed = true;}
				else
				{
					reader.unread(current);
					// Both characters are pushed back so the child's skipDeclaration can read its
					// own '<' again.
					reader.unread('<');
					children.addElement(new SettingsReader(reader));
				}
			}
			else
				text += current;
		}
	}

	/** skips the declaration */
	private void skipDeclaration() throws IOException
	{
		expect('<');
		next();
		if (current == '?')
		{
			boolean declFinished = false;
			while (!declFinished)
			{
				if (current == '>') { declFinished = true; }
				else { next(); }
			}
			// Repeats to skip any further declarations before the element's tag name.
			skipDeclaration();
			return;
		}		
		reader.unread(current);
		tagName = readName();
		skipWhitespace();
	}

	/** reads the attributes */
	private void readAttributes() throws IOException
	{
		skipWhitespace();
		next();
		boolean finished = false;
		while (!finished)
		{
			// Stops at '/' or '>' and pushes it back for the constructor. A repeated attribute
			// name replaces the earlier value in the Hashtable.
			if (current == '/') { finished = true; }
			else if (current == '>') { finished = true; }
			else
			{
				reader.unread(current);
				String name = readName();
				String value = "";
				expect('=');
				expect('"');
				next();
				boolean valueFinished = false;
				while (!valueFinished)
				{
					if (current == '"') {valueFinished = true;}
					else { value += current; next(); }
				}
				attributes.put(name,value);
				skipWhitespace();
				next();
			}
		}
		reader.unread(current);
	}

	/** reads the end tag */
	void readEndTag() throws IOException
	{
		String s = readName();
		// The closing name must equal this element's tag name exactly, or a RuntimeException names
		// both.
		if (!s.equals(tagName))
			throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED,s,tagName));
		expect('>');
	}

	/** reads a name or a number */
	String readName() throws IOException
	{
		String s = "";
		next();
		while (true)
		{
			// Collects letters, digits and underscores, e.g. "name" from name="x", then pushes
			// back the '=' for expect.
			if (Character.isLetterOrDigit(current)) {s+=current;next();}
			else if (current == '_') {s+=current;next();}  
			else
			{
				if (current == -1)
					throw new EOFException();
				reader.unread(current);
				if (s.length() ==0) throw new RuntimeException(Messages.NAME_EXPECTED);
				return s;
			}
		}
	}

	/** skips whitespace */
	void skipWhitespace() throws IOException
	{
		next();
		while (true)
		{
			if (current == -1) {break;}
			if (!Character.isWhitespace(current)) {break;}
			next();
		}
		// Leaves the first non-whitespace character unread for the next caller.
		reader.unread(current);
	}

	/** Checks the next char, throws exception if different */
	void expect(char c) throws IOException
	{
		skipWhitespace();
		next();
		// Any whitespace before the expected character is skipped.
		if (current != c)
			throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED,new Character(c)));
	}

	private static String unscramble(String source) {
			char[] arr = source.toCharArray();
			int size = arr.length;

			for (int i=0;i<size;i++) {
				switch (i % 5) {
					case 0:
					arr[i] ^= 24;
					break;
					case 1:
					arr[i] ^= 2;
					break;
					case 2:
					arr[i] ^= 94;
					break;
					case 3:
					arr[i] ^= 70;
					break;
					case 4:
					default:
					arr[i] ^= 89;
				}
			}
			return new String(arr);
		}
}
