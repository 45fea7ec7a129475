package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.util.Comparator;

/** Orders the methods or fields of a class node by name, then by signature. */
class MemberComparator implements Comparator
{
    MemberComparator(ClassTreeNode node)
    {
    }

    public int compare(Object a, Object b)
    {
        int byName = ((Member) a).getName().compareTo(((Member) b).getName());
        // Overloads share a name; toString, which holds the parameter types, tells them apart.
        return byName != 0 ? byName : a.toString().compareTo(b.toString());
    }
}
