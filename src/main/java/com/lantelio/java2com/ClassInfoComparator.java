package com.lantelio.java2com;

import java.util.Comparator;

/** Orders the analysed classes of the names dialog by class name. */
class ClassInfoComparator implements Comparator
{
    ClassInfoComparator(NameMappingDialog dialog)
    {
    }

    /**
     * Full binary names, so classes of one package sort together.
     */
    public int compare(Object a, Object b)
    {
        return ((ClassInfo) a).wrappedClass.getName().compareTo(((ClassInfo) b).wrappedClass.getName());
    }
}
