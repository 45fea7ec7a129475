package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java Enumeration served to COM clients as IEnumVARIANT (ExportedObjectProxy answers a
 * QueryInterface for IEnumVARIANT on it with the interface description registered here).
 */
class EnumerationWrapper {

    private Enumeration enumeration;

    EnumerationWrapper(Enumeration enumeration) {
        this.enumeration = enumeration;
    }

    /** IEnumVARIANT::Next: hands back the next element, if any, and how many were fetched. */
    public void Next(int celt, Object[] rgVar, int[] pCeltFetched) {
        pCeltFetched[0] = 0;
        if (celt > 0 && enumeration.hasMoreElements()) {
            rgVar[0] = enumeration.nextElement();
            pCeltFetched[0] = 1;
        }
    }
}
