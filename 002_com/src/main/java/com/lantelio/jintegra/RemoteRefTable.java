/*
 * Keeps a table of Dispatch proxies handed out to a target, each under an increasing id.
 * exportDispatch wraps a StdObjRef in a proxy built by the proxy class's one-argument constructor,
 * passes the proxy to the export method on target, and records it. releaseDispatch removes the
 * proxy, passes it to the release method, then releases it. nextRefs lets callers page through
 * registered ids in batches, keeping each open key enumeration under a caller-chosen id until
 * endEnumeration drops it.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 远程引用表。此类不是公共的，从StdObjRef创建Dispatch实例并按编号登记
 */
final class RemoteRefTable {
	/**
	 * Shared by every table, so ids count up from 1 across all instances rather than per table.
	 */
	static long nextRefId = 1L;
	Object target;
	Method exportMethod;
	Method releaseMethod;
	/**
	 * Maps a Long refId to the Dispatch exported under it.
	 */
	Hashtable dispatches = new Hashtable();
	/**
	 * Maps a caller's enumeration id to its live key Enumeration over dispatches, so a later
	 * nextRefs call resumes where the last one stopped.
	 */
	Hashtable enumerators = new Hashtable();
	Object owner;
	Constructor proxyConstructor;
	Uuid uuid;
	static Class objRefClass;

	Object getOwner() {
		return this.owner;
	}

	Uuid getUuid() {
		return this.uuid;
	}

	RemoteRefTable(Object target, Method exportMethod, Method releaseMethod, Class proxyClass, Object owner, Uuid uuid) throws NoSuchMethodException {
		this.target = target;
		this.exportMethod = exportMethod;
		this.releaseMethod = releaseMethod;
		this.owner = owner;
		this.uuid = uuid;
		// The proxy class must have a public constructor taking the loaded class, which
		// exportDispatch calls. That class is loaded once and cached in the static field.
		this.proxyConstructor = proxyClass.getConstructor(objRefClass == null ? (objRefClass = loadClass(decode(""))) : objRefClass);
	}

	RemoteRefTable(Object target, Method exportMethod, Method releaseMethod, String proxyClassName, Object owner, Uuid uuid) throws ClassNotFoundException, NoSuchMethodException {
		this(target, exportMethod, releaseMethod, Class.forName(new StringBuffer().append(proxyClassName).append(decode("")).toString()), owner, uuid);
	}

	long exportDispatch(StdObjRef objRef) throws InstantiationException, IllegalAccessException, InvocationTargetException {
		Object[] params = new Object[]{objRef};
		Dispatch dispatch = (Dispatch)this.proxyConstructor.newInstance(params);

		try {
			// queryInterface may leave the proxy holding a different objRef. In that case the
			// passed-in one is released here. An IOException from the query is ignored and export
			// still proceeds.
			dispatch.queryInterface();
			if (dispatch.getObjRef() != objRef) {
				Cleaner.release(objRef);
			}
		} catch (IOException ignored) {
		}

		// Reuses the array so the export method receives the proxy, not the raw objRef.
		params[0] = dispatch;
		Log.log(3, new StringBuffer().append(decode("")).append(this.exportMethod).toString());
		this.exportMethod.invoke(this.target, params);
		// The id is taken only after invoke returns, so a failing export records nothing and uses
		// up no id.
		long refId = nextRefId++;
		this.dispatches.put(new Long(refId), dispatch);
		Log.trace(new StringBuffer().append(decode("")).append(refId).append(decode("")).append(this.dispatches).toString());
		return refId;
	}

	Dispatch releaseDispatch(long refId) throws IllegalAccessException, InvocationTargetException {
		// An unknown id gives null, and that null is still passed to the release method and to
		// Cleaner.
		Dispatch dispatch = (Dispatch)this.dispatches.remove(new Long(refId));
		Log.trace(new StringBuffer().append(decode("")).append(refId).append(decode("")).append(this.dispatches).toString());
		Object[] params = new Object[]{dispatch};
		this.releaseMethod.invoke(this.target, params);
		Cleaner.release(dispatch);
		return dispatch;
	}

	// 按枚举ID继续枚举已登记的引用，填入输出数组，返回填入的个数
	int nextRefs(Object enumId, long[] out_refIds, StdObjRef[] out_refs) throws IOException {
		// With flowControl zero, at most out_refIds.length entries are filled per call. For
		// example, with 5 registered and arrays of length 3, the first call returns 3. The next
		// call with the same enumId continues and returns 2, and a third returns 0. An empty array
		// returns 0 at once.
		int flow = Dispatch.flowControl;
		Enumeration e = (Enumeration)this.enumerators.get(enumId);
		Log.log(3, new StringBuffer().append(decode("")).append(enumId).append(decode("")).append(e).toString());
		this.dispatches.size();
		if (e == null) {
			e = this.dispatches.keys();
			// Stored so that calls sharing enumId continue one enumeration instead of restarting
			// from the first key.
			this.enumerators.put(enumId, e);
		}

		int i = 0;
		boolean checkBound = flow == 0;

		while(true) {
			int count;
			if (checkBound) {
				if (i < out_refIds.length) {
					checkBound = false;
					continue;
				}

				Log.log(3, new StringBuffer().append(decode("")).append(enumId).append(decode("")).append(out_refIds.length).append(decode("")).toString());
				count = out_refIds.length;
				if (flow == 0) {
					return count;
				}
			} else {
				count = e.hasMoreElements() ? 1 : 0;
			}

			if (count == 0) {
				Log.log(3, new StringBuffer().append(decode("")).append(enumId).append(decode("")).append(i).append(decode("")).toString());
				return i;
			}

			Long refId = (Long)e.nextElement();
			out_refIds[i] = refId;
			// Reports the proxy's current objRef, which after queryInterface may differ from the
			// one exported.
			out_refs[i] = ((Dispatch)this.dispatches.get(refId)).getObjRef();
			++i;
			checkBound = true;
		}
	}

	/**
	 * Without this, the next nextRefs with the same id resumes the old, possibly exhausted,
	 * enumeration instead of starting over.
	 */
	void endEnumeration(Object enumId) {
		Log.log(3, new StringBuffer().append(decode("")).append(enumId).append(decode("")).toString());
		this.enumerators.remove(enumId);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so constructors and static initializers
	 * need not declare ClassNotFoundException.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// 解码混淆字符串
	private static String decode(final String s) {
	    // XORs each character with the key character at the same position modulo the key length,
	    // so applying it twice returns the input.
	    final char[] charArray = s.toCharArray();
	    for (int length = charArray.length, i = 0; i < length; ++i) {
	        final int n = i;
	        charArray[n] ^= (char)"b\t\f\t\005".charAt(i % "b\t\f\t\005".length());
	    }
	    return new String(charArray);
	}
}
