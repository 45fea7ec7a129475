/*
 * Calls a member on target by reflection: it builds a parameter object from factory, loads the
 * arguments into it, then invokes the target method with that single object.
 */
package com.lantelio.jintegra;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectiveInvoker
	{

	Object factory, target;
	
	ReflectiveInvoker(Object target, Object factory)
		{
		this.target = target;
		this.factory = factory;
		}

	Object invokeMember(MemberDesc md, Object[] args)
		throws InstantiationException, IllegalAccessException, InvocationTargetException
		{
		final Object dp = md.paramsConstructor.newInstance(factory);
		md.paramsSetter.invoke(dp, args);
		final Method m = (Method)md.targetMethod;
		return m.invoke(target, new Object[]{dp});
		}

	}
