/*
 * Turns a parsed settings tree into fields and two lookup tables. The root's children are taken by
 * position: the first five are required and a sixth is optional. The children of the fourth and
 * fifth entries are read into classNameMap and memberNameMap, with every key and value taken from
 * element attributes and turned into a string.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class ParsedSettings
{
    SettingsParser firstEntry;
    SettingsParser secondEntry;
    SettingsParser thirdEntry;
    SettingsParser classList;
    SettingsParser memberList;
    SettingsParser optionalEntry;
    Hashtable classNameMap=new Hashtable();
    Hashtable memberNameMap=new Hashtable();

    /**
     * Requires root to have at least five children; with fewer, elementAt throws
     * ArrayIndexOutOfBoundsException out of the constructor.
     */
    ParsedSettings(SettingsParser root)
    {
        firstEntry=(SettingsParser) root.children.elementAt(0);
        secondEntry=(SettingsParser) root.children.elementAt(1);
        thirdEntry=(SettingsParser) root.children.elementAt(2);
        classList=(SettingsParser) root.children.elementAt(3);
        memberList=(SettingsParser) root.children.elementAt(4);
        // A missing sixth child surfaces as an exception from elementAt, which is caught and
        // leaves optionalEntry null.
        try
        {
            optionalEntry=(SettingsParser)root.children.elementAt(5);
        }
        catch (Exception e)
        {
            // Optional entry not existed
            optionalEntry=null;
        }
        for (Enumeration e=classList.children.elements();e.hasMoreElements();)
        {
            SettingsParser classNode=(SettingsParser)e.nextElement();

            // Concatenating with "" turns an absent attribute, which Hashtable.get returns as
            // null, into the string "null"; a repeated key keeps only the last entry.
            classNameMap.put(classNode.attributes.get(decodeString(""))+"",classNode.attributes.get(decodeString(""))+"");
        }
        for (Enumeration e=memberList.children.elements();e.hasMoreElements();)
        {
            SettingsParser memberNode=(SettingsParser)e.nextElement();
            String classname=new StringBuffer().append(memberNode.attributes.get(decodeString(""))).append("").toString();
            String membername=new StringBuffer().append(memberNode.attributes.get(decodeString(""))).append("").toString();
            String newclassname=new StringBuffer().append(memberNode.attributes.get(decodeString(""))).append("").toString();
            String newmembername=new StringBuffer().append(memberNode.attributes.get(decodeString(""))).append("").toString();
            // Each member entry stores the member name, the new class name and the new member name
            // in that order. The entry is keyed by class name alone, so a later entry for the same
            // class replaces an earlier one.
            String[] nameList=new String[3];

            nameList[0]=membername;
            nameList[1]=newclassname;
            nameList[2]=newmembername;
            memberNameMap.put(classname,nameList);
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
                key=62;
                break;
            }
            case 1:
            {
                key=66;
                break;
            }
            case 2:
            {
                key=6;
                break;
            }
            case 3:
            {
                key=81;
                break;
            }
            default:
            {
                key=79;
                break;
            }
            }
            ret[i]=((char)(ret[i]^key));
        }
        return new String(ret);
    }
} // End of class ParsedSettings
