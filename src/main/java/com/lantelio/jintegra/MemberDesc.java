package com.lantelio.jintegra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A method of a COM interface: its name, the Java parameter types of the method that serves it and
 * the COM parameters (the last one is the result slot).
 */
public class MemberDesc
{
    String name;
    /**
     * Must match the serving Java method's parameter types exactly, since getMethod looks them up.
     */
    Class[] paramTypes;
    Param[] params;
    /** The Java method that serves the member, once the interface's Java class is known. */
    Method method;
    /** For ReflectiveInvoker: a parameter object's constructor and setter, and the method given it. */
    Constructor paramsConstructor;
    Method paramsSetter;
    Object targetMethod;

    public MemberDesc(String name, Class[] paramTypes, Param[] params)
    {
        this.name = name;
        this.paramTypes = paramTypes;
        this.params = params;
    }

    public String toString()
    {
        return name;
    }
}
