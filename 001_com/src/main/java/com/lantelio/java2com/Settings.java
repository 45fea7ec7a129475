package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains the settings read from a settings document
 */
class Settings {
	/** the child nodes of the settings node */
	SettingsReader typeNode, nameNode, sizeNode, classesNode, 
						mappingsNode, optionalNode;
	/** mapping read from the entries of the classes node */
	Hashtable classNames = new Hashtable();
	/** mapping of the entries of the mappings node to their three further attributes */
	Hashtable fieldMappings = new Hashtable();


	/** constructs a new settings object */
	Settings(SettingsReader node) 
	{
		typeNode = (SettingsReader)node.children.elementAt(0);
		nameNode = (SettingsReader)node.children.elementAt(1);
		sizeNode = (SettingsReader)node.children.elementAt(2);
		classesNode = (SettingsReader)node.children.elementAt(3);
		mappingsNode = (SettingsReader)node.children.elementAt(4);
		try
		{
			optionalNode = (SettingsReader)node.children.elementAt(5);
		}
		catch(Exception e)
		{
			optionalNode = null;
		}

		for (Enumeration en = classesNode.children.elements();en.hasMoreElements();)
		{
			SettingsReader current = (SettingsReader)en.nextElement();
			classNames.put(current.attributes.get(unscramble("")), current.attributes.get(unscramble(""))); 
		}
	
		for (Enumeration en = mappingsNode.children.elements();en.hasMoreElements();)
		{
			SettingsReader current = (SettingsReader)en.nextElement();
			String first = current.attributes.get(unscramble("")) + "";
			String second = current.attributes.get(unscramble("")) + "";
			String third = current.attributes.get(unscramble("")) + "";
			String fourth = current.attributes.get(unscramble("")) + "";
			String[] ar = {second, third, fourth};
			fieldMappings.put(first, ar); 
		}
		
	}

	private static String unscramble(String source) {
			char[] arr = source.toCharArray();
			int size = arr.length;

			for (int i=0;i<size;i++) {
				switch (i % 5) {
					case 0:
					arr[i] ^= 86;
					break;
					case 1:
					arr[i] ^= 25;
					break;
					case 2:
					arr[i] ^= 87;
					break;
					case 3:
					arr[i] ^= 5;
					break;
					case 4:
					default:
					arr[i] ^= 19;
				}
			}
			return new String(arr);
		}
}
