package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A Java Enumeration served to COM clients as IEnumVARIANT (ExportedObjectProxy answers a
 * QueryInterface for IEnumVARIANT on it with the interface description registered here).
 */
class EnumerationWrapper {

    /**
     * Kind 3 with typeInfo set makes firstIndex 3, so vtable index 3 is Next. The unnamed last
     * Param is the result slot.
     */
    static final InterfaceDesc interfaceDesc = new InterfaceDesc(ErrorUuids.IID_IENUM_VARIANT, EnumerationWrapper.class, null, 3, new MemberDesc[] {
        new MemberDesc("Next", new Class[] {int.class, Object[].class, int[].class}, new Param[] {
            new Param("celt", Variant.VT_I4, Param.IN, 8, null, null),
            new Param("rgVar", Variant.VT_BYREF | Variant.VT_VARIANT, Param.OUT, 8, null, null),
            new Param("pCeltFetched", Variant.VT_BYREF | Variant.VT_I4, Param.OUT, 8, null, null),
            new Param("", 24, 8, 8, null, null)})});

    static {
        // a vtable interface, not a dispatch one: its members follow IUnknown's
        interfaceDesc.typeInfo = interfaceDesc;
        InterfaceDesc.byIid.put(interfaceDesc.iid, interfaceDesc);
    }

    private Enumeration enumeration;

    EnumerationWrapper(Enumeration enumeration) {
        this.enumeration = enumeration;
    }

    /** IEnumVARIANT::Next: hands back the next element, if any, and how many were fetched. */
    public void Next(int celt, Object[] rgVar, int[] pCeltFetched) {
        // Reset first, so a celt of zero or less, or an exhausted enumeration, reports nothing
        // fetched.
        pCeltFetched[0] = 0;
        // At most one element is handed back per call, however many celt asks for.
        if (celt > 0 && enumeration.hasMoreElements()) {
            rgVar[0] = enumeration.nextElement();
            pCeltFetched[0] = 1;
        }
    }
}
