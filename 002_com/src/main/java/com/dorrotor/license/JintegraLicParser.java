/*
 * Reads a license document as XML through NanoXML and spreads what it finds into shared holders.
 * parseLicense walks the root's children. One element supplies a seed that builds the decryptor,
 * another a host identifier handed to JintegraHelpers, and a third holds entries, a serialized
 * payload and a product list. Nearly every value under that third element is decrypted with the
 * seed-built crypto, so the seed element must come first in document order or crypto is still
 * null. loadOnce guards the whole parse behind a static flag.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

class JintegraLicParser implements LicenseCheck
{

    /**
     * Set by initCrypto from the seed and null until the seed element has been read.
     */
    private JintegraCrypto crypto;

    protected JintegraLicParser()
    {
	crypto = null;
	seed = "";
	hostId = "";
    }

    /**
     * Any failure, including a null crypto or malformed XML, is logged and rethrown as
     * LicenseException, so callers see one exception type.
     */
    private void parseLicense(String xorStringT_1, InputStream i)
    {	
	try
	{
	    IXMLParser xml;
	    xml = XMLParserFactory.createDefaultXMLParser();
	    StdXMLReader reader = new StdXMLReader(i);
	    // The first argument serves only as the reader's system identifier.
	    reader.setSystemID(xorStringT_1);
	    xml.setReader(reader);
	    IXMLElement docRoot = (IXMLElement)xml.parse();
	    Enumeration r8;
	    r8 = docRoot.enumerateChildren();
	    String xorStringT;
	    while(r8.hasMoreElements()) 
	    { 
	        IXMLElement node = (IXMLElement)r8.nextElement();
	        if(node.getName().equals(xorString("")))
	        {
	            // Kept in a field because parseProducts later copies it into each product's
	            // productName.
	            seed = node.getContent();
	            initCrypto(seed);
	        }
	        if(node.getName().equals(xorString("")))
	        {
	            hostId = node.getContent();
	            JintegraHelpers.register(hostId);
	        }
	        if(node.getName().equals(xorString("")))
	        {
	            Enumeration tC = node.enumerateChildren();
	            while(tC.hasMoreElements())
	            {
	                IXMLElement child = (IXMLElement)tC.nextElement();
	                if(child.getName().equals(xorString("")))
	                {
	                    // A missing attribute defaults to an empty string, which parseEntry treats
	                    // as having no second value.
	                    parseEntry(child.getContent(), child.getAttribute(xorString(""), ""));
	                }
	                if(child.getName().equals(xorString("")))
	                {
	                    xorStringT = child.getContent();
	                    // The decrypted text passes through two static helper calls before it is
	                    // stored for other code to read.
	                    JintegraHelpers.serializedPayload = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(xorStringT)));
	                }
	                if(child.getName().equals(xorString("")))
	                {
	                    parseProducts(child);
	                }
	            }
	        }
	    }
	}
	catch(Exception e)
	{
	     JintegraHelpers.logError(e);
	     throw new LicenseException(xorString("")); 
	}	
    }

    /**
     * Builds one product license per matching child and stores the vector in Container only after
     * every child is read, so a failure stores nothing.
     */
    private void parseProducts(IXMLElement e)
    {
	SecureVector products;
	try
	{
	    products = new SecureVector();
	    Enumeration enx = e.enumerateChildren();
	    for(;  enx.hasMoreElements();)
	    {
	        IXMLElement ee = (IXMLElement)enx.nextElement();
	        if(ee.getName().equals(xorString("")))
	        {
	            JintegraProductSpecificLicenseImpl prod = new JintegraProductSpecificLicenseImpl();
	            // These take the seed and host id read earlier in parseLicense; if those elements
	            // came later in the document, the fields hold empty strings.
	            prod.productName = seed;
	            prod.productVersion = hostId;
	            readAttributes(ee, prod);
	            readText(ee, prod);
	            readSecondaryFields(ee, prod);
	            products.addElement(this, prod);
	        }
	    }

	    Container.setValue(xorString(""), products);
	}
	catch(Exception exx){ JintegraHelpers.logError(exx); throw new LicenseException(xorString("")); }
    }

    private void parseEntry(String k, String t)
    {
	String dec1, dec2;
	LicenseDescriptor desc;
	StringTokenizer e;
	String xorStringTer5, xorStringT4;
	// k is always decrypted, while t is decrypted only when it is non-empty.
	dec1 = crypto.decrypt(k);
	if(!t.equals(""))
	{
	    dec2 = crypto.decrypt(t);
	} else
	{
	    dec2 = "";
	}
	desc = new LicenseDescriptor();
	// pos counts tokens from 1, and only the first two are used; with three tokens the third is
	// read and dropped.
	int pos = 1;
	e = new StringTokenizer(dec1, "");
	while(e.hasMoreTokens())
	{
	    xorStringTer5 = e.nextToken();
	    if(pos == 1)
	    {
	        desc.provider = xorStringTer5;
	    }
	    if(pos == 2)
	    {
	        desc.key = xorStringTer5;
	    }
	    pos++;
	}

	desc.attribute = dec2;
	xorStringT4 = (xorString(""));
	Container.setValue(xorStringT4, desc);
    }

    private void initCrypto(String seedP)
    {
	JintegraConstants constants = new JintegraConstants();	
	// The key material joins seven formatted constants, a fixed string and the seed, so changing
	// any part or the order changes every decryption.
	String t = (new StringBuffer()).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(xorString("")).append(seedP).toString();
	crypto = new JintegraCrypto(t);
    }

    private void readAttributes(IXMLElement ee, JintegraProductSpecificLicenseImpl prod)
    {
	String xorStringT2, t2;
	xorStringT2 = (xorString("")); t2 = (ee.getAttribute(xorStringT2, ""));
	xorStringT2 = (xorString("")); String t3 = ee.getAttribute(xorStringT2, "");
	prod.vendor = t2;
	prod.productEdition = t3;
    }

    private void readText(IXMLElement ee, JintegraProductSpecificLicenseImpl prod)
    {
	Enumeration children = ee.enumerateChildren();
	while(children.hasMoreElements()) 
	{ 
	    IXMLElement eree = (IXMLElement)children.nextElement();
	    String xorStringT;
	    if(eree.getName().equals(xorString("")))
	    {
	        xorStringT = eree.getContent();
	        // The decrypted text is parsed by the product object itself.
	        prod.parseLicense(crypto.decrypt(xorStringT));
	    }
	}
    }

    private void readSecondaryFields(IXMLElement ee, JintegraProductSpecificLicenseImpl prod)
    {
	for(Enumeration children = ee.enumerateChildren(); children.hasMoreElements();)
	{
	    IXMLElement eree = (IXMLElement)children.nextElement();
	    String s;
	    // If a matching child repeats, the last one read wins.
	    if(eree.getName().equals(xorString("")))
	    {
	        s = eree.getContent();
	        prod.licenseeName = crypto.decrypt(s);
	    }
	    if(eree.getName().equals(xorString("")))
	    {
	        s = eree.getContent();
	        prod.licenseKey = crypto.decrypt(s);
	    }
	}

    }

    // Parses the license only on the first call.
    protected void loadOnce(String xorStringT, InputStream f)
    {
    	 try
    	 {
	     // needsLoad is static, so the parse runs once for the class across all instances; it is
	     // cleared only after success, so a failed parse is tried again on the next call.
	     if(needsLoad)
	     {
		 parseLicense(xorStringT, f);
		 needsLoad = false;
	     }
         }catch(Exception e2){ JintegraHelpers.logError(e2); throw new LicenseException(xorString("")); }

	
    }

    private static boolean needsLoad = true;
    private String seed;
    private String hostId;

    // Decodes a string obfuscated with a repeating five-character XOR key.
    private static String xorString(String s) 
    {
	// Each char is XORed with a key char picked by its index mod 5; the length stays the same, and
	// applying the method twice returns the input.
	int k;
	char[] c = s.toCharArray();
	int len = c.length;
	for(int i = 0; i < len; i++){
		switch(i % 5){
			case 0: k = 'g'; break;
			case 1: k = '4'; break;
			case 2: k = '"'; break;
			case 3: k = '}'; break;
			case 4: k = 'S'; break;
			// Unreachable, since i is never negative and i % 5 is always 0 to 4.
			default:
				k = 0;
		}
		c[i] = (char)((int)c[i] ^ (int)k);
    }
    return new String(c);
  }

}
