package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.e;
import net.n3.nanoxml.g;
import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

class JintegraLicParser implements LicenseCheck
{

    private JintegraCrypto crypto;

    protected JintegraLicParser()
    {
	crypto = null;
	seed = "";
	hostId = "";
    }

    private void parseLicense(String xorStringT_1, InputStream i)
    {	
	try
	{
	    g xml;
	    xml = q.a();
	    xml.a(m.a(xorStringT_1, i));
	    e docRoot = (e)xml.e();
	    Enumeration r8;
	    r8 = docRoot.e();
	    String xorStringT;
	    while(r8.hasMoreElements()) 
	    { 
	        e node = (e)r8.nextElement();
	        if(node.c().equals(xorString("")))
	        {
	            seed = node.o();
	            initCrypto(seed);
	        }
	        if(node.c().equals(xorString("")))
	        {
	            hostId = node.o();
	            JintegraHelpers.register(hostId);
	        }
	        if(node.c().equals(xorString("")))
	        {
	            Enumeration tC = node.e();
	            while(tC.hasMoreElements())
	            {
	                e child = (e)tC.nextElement();
	                if(child.c().equals(xorString("")))
	                {
	                    parseEntry(child.o(), child.e(xorString(""), ""));
	                }
	                if(child.c().equals(xorString("")))
	                {
	                    xorStringT = child.o();
	                    JintegraHelpers.serializedData = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(xorStringT)));
	                }
	                if(child.c().equals(xorString("")))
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

    private void parseProducts(e e)
    {
	SecureVector products;
	try
	{
	    products = new SecureVector();
	    Enumeration enx = e.e();
	    for(;  enx.hasMoreElements();)
	    {
	        e ee = (e)enx.nextElement();
	        if(ee.c().equals(xorString("")))
	        {
	            JintegraProductSpecificLicenseImpl prod = new JintegraProductSpecificLicenseImpl();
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
	dec1 = crypto.decrypt(k);
	if(!t.equals(""))
	{
	    dec2 = crypto.decrypt(t);
	} else
	{
	    dec2 = "";
	}
	desc = new LicenseDescriptor();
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
	String t = (new StringBuffer()).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(constants.format(xorString(""), this)).append(xorString("")).append(seedP).toString();
	crypto = new JintegraCrypto(t);
    }

    private void readAttributes(e ee, JintegraProductSpecificLicenseImpl prod)
    {
	String xorStringT2, t2;
	xorStringT2 = (xorString("")); t2 = (ee.e(xorStringT2, ""));
	xorStringT2 = (xorString("")); String t3 = ee.e(xorStringT2, "");
	prod.productVendor = t2;
	prod.productEdition = t3;
    }

    private void readText(e ee, JintegraProductSpecificLicenseImpl prod)
    {
	Enumeration children = ee.e();
	while(children.hasMoreElements()) 
	{ 
	    e eree = (e)children.nextElement();
	    String xorStringT;
	    if(eree.c().equals(xorString("")))
	    {
	        xorStringT = eree.o();
	        prod.loadLicense(crypto.decrypt(xorStringT));
	    }
	}
    }

    private void readSecondaryFields(e ee, JintegraProductSpecificLicenseImpl prod)
    {
	for(Enumeration children = ee.e(); children.hasMoreElements();)
	{
	    e eree = (e)children.nextElement();
	    String s;
	    if(eree.c().equals(xorString("")))
	    {
	        s = eree.o();
	        prod.licenseeName = crypto.decrypt(s);
	    }
	    if(eree.c().equals(xorString("")))
	    {
	        s = eree.o();
	        prod.licenseKey = crypto.decrypt(s);
	    }
	}

    }

    // Parses the license only on the first call.
    protected void loadOnce(String xorStringT, InputStream f)
    {
    	 try
    	 {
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
			default:
				k = 0;
		}
		c[i] = (char)((int)c[i] ^ (int)k);
    }
    return new String(c);
  }

}
