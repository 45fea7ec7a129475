/*
 * Parses a small XML-like markup from a shared PushbackReader by recursive descent, with one
 * instance per element. The constructor consumes the whole element: optional <?...?> declarations,
 * the tag name and name="value" attributes, then either a self-closing /> or a body. Body text is
 * gathered into text, nested elements become child instances, and the body ends at a matching
 * close tag. readChar keeps the last character in current and decodes entity references. Helpers
 * push back the character they stop at, so the next step reads it again.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class SettingsParser
{
    String tagName="";
    String text="";
    Hashtable attributes=new Hashtable();
    Vector children=new Vector();
    /**
     * Needs room for at least two pushed-back characters, because starting a child pushes back
     * both the character after '<' and the '<' itself.
     */
    PushbackReader reader;
    char current;
    /**
     * True when current came from an entity reference, so a decoded '<' counts as text rather than
     * the start of a tag.
     */
    boolean entity;

    void readChar()
        throws IOException
    {
        int i=reader.read();

        // End of input anywhere inside an element is an error, raised as EOFException.
        if (i==-1)
        {
            throw new EOFException();
        }
        current=((char)i);
        entity=(current=='&');
        if (entity)
        {
            readEntity();
        }
    }

    /**
     * Called just after '&'; collects the characters up to ';' as the entity name. One name is
     * recognized and yields '<'; any other name throws with UNKNOWN_TH.
     */
    void readEntity()
        throws IOException
    {
        String name="";
        int i=reader.read();

        if (i==-1)
        {
            throw new EOFException();
        }
        current=((char)i);
        while (current!=';')
        {
            name=new StringBuffer().append(name).append(current).toString();
            i=reader.read();
            if (i==-1)
            {
                throw new EOFException();
            }
            current=((char)i);
        }
        if (name.equals(decodeString("")))
        {
            current='<';
            return; 
        }
        throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH,name));
    }

    SettingsParser(PushbackReader reader)
        throws IOException
    {
        this.reader=reader; 
        skipProlog(); 
        readAttributes(); 
        readChar(); 
        // A '/' right after the attributes marks a self-closing element with no text or children.
        if (current=='/')
        {
            expect('>');
            return; 
        }
        reader.unread(current); 
        expect('>');
        // Each pass reads text up to the next unescaped '<'; text from every gap between children,
        // whitespace included, is appended to the same field. Example: <a x="1">hi<b/></a> gives
        // tagName a, attributes {x=1}, text hi and one child b.
        for (;;)
        {
            readChar();
            while (current!='<' || entity)
            {
                text=new StringBuffer().append(text).append(current).toString(); 
                readChar();
            }
            skipWhitespace(); 
            readChar(); 
            if (current=='/')
            {
                readEndTag(); 
                return;
            }
            // Pushed back in reverse order so that '<' is read first, letting the child's
            // skipProlog start exactly as at the top level.
            reader.unread(current);
            reader.unread('<'); 
            children.addElement(new SettingsParser(reader)); 
        }
    }

    /**
     * Requires '<' first. A <?...?> declaration is skipped up to its '>' and the method recurses,
     * so several may come before the tag. It ends after the tag name and the whitespace that
     * follows it.
     */
    private void skipProlog()
        throws IOException
    {
        expect('<'); 
        readChar(); 
        if (current=='?')
        {
            for (;;)
            {
                if (current=='>')
                {
                    skipProlog(); 
                    return;
                }
                readChar(); 
            }
        }
        reader.unread(current); 
        tagName=readName(); 
        skipWhitespace();
    }

    private void readAttributes()
        throws IOException
    {
        skipWhitespace(); 
        // Stops without consuming the '/' or '>' that ends the start tag; a repeated attribute
        // name overwrites the earlier value.
        for (;;)
        {
            readChar(); 
            if (current=='/' || current=='>')
            {
                reader.unread(current); 
                return;
            }
            reader.unread(current); 
            String name=readName(); 
            String value=""; 
            expect('='); 
            expect('"'); 
            readChar(); 
            while (current!='"')
            {
                value=new StringBuffer().append(value).append(current).toString(); 
                readChar(); 
            }
            attributes.put(name,value); 
            skipWhitespace(); 
        }
    }

    /**
     * Entered after '</' has been consumed; a name other than this element's tagName throws
     * CLOSE_TAG_NAME_NOT_MATCHED with both names.
     */
    void readEndTag()
        throws IOException
    {
        String name=readName(); 
        if (!name.equals(tagName))
        {
            throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED,name,tagName));
        }
        expect('>');
    }

    /**
     * Accepts letters, digits and '_', then pushes back the first other character; a tag such as
     * <-x> yields no characters and throws NAME_EXPECTED.
     */
    String readName()
        throws IOException
    {
        String name="";

        readChar(); 
        while (Character.isLetterOrDigit(current) || current=='_')
        {
            name=new StringBuffer().append(name).append(current).toString(); 
            readChar(); 
        }
        if (current==-1)
        {
            throw new EOFException();
        }
        reader.unread(current); 
        if (name.length()==0)
        {
            throw new RuntimeException(Messages.NAME_EXPECTED);
        }
        return name;
    }

    /**
     * Leaves the first non-whitespace character unread, so at least one more character must follow
     * before the end of input.
     */
    void skipWhitespace()
        throws IOException
    {
        readChar();
        while (current!=-1 && Character.isWhitespace(current))
        {
            readChar(); 
        }
        reader.unread(current); 
    }

    /**
     * Whitespace before the expected character is allowed, so a = "v" parses like a="v"; any other
     * character throws CHAR_EXPECTED naming the expected one.
     */
    void expect(char c)
        throws IOException
    {
        skipWhitespace(); 
        readChar(); 
        if (current!=c)
        {
            throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED,new Character(c)));
        }
    }

    /**
     * Same index-keyed XOR scheme as the other decodeString helpers, with this class's own five
     * keys.
     */
    private static String decodeString(String s)
    {
        char[]ret=s.toCharArray();

        for (int i=0,k=ret.length;i<k;i++)
        {
            int key;

            switch (i%5)
            {
            case 0:
            {
                key=5;
                break;
            }
            case 1:
            {
                key=53;
                break;
            }
            case 2:
            {
                key=19;
                break;
            }
            case 3:
            {
                key=54;
                break;
            }
            default:
            {
                key=60;
                break;
            }
            }
            ret[i]=((char)(ret[i]^key));
        }
        return new String(ret);
    }
}
