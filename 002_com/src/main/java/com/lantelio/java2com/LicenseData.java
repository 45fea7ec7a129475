/*
 * Serializable holder for company, contact email and license code, plus two tables and a list.
 */
package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

class LicenseData
    implements Serializable
{
    String company;
    String contactEmail;
    String licenseCode;
    Hashtable mappings;
    Hashtable lookup;
    Vector items;
}
