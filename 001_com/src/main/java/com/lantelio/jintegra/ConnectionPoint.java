/*
 * Wraps a remote connection point reached through a StdObjRef: each operation sends one request
 * over the IConnectionPoint interface with the caller's AuthInfo and reads its result back from
 * the request object. advise links the returned subscriber object's local ObjectProxy to the given
 * Java proxy and returns the cookie, which unadvise later sends back before clearing that link.
 * Constructing an instance first registers a PDU manager class, once for all instances.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Client-side wrapper around a remote IConnectionPoint.
 *
 */
class ConnectionPoint {
	/**
	 * True until registration in initPduManager succeeds; shared by all instances.
	 */
	private static boolean initialized = true;
	private StdObjRef stdObjRef;
	/**
	 * Cached result of the class lookup, reused on later attempts once it is non-null.
	 */
	static Class pduManagerClass;

	void release(AuthInfo authInfo) {
		stdObjRef.release(authInfo);
	}

	/**
	 * Synchronized so that concurrent constructors run registration at most once; the flag is
	 * cleared only after registerLicensedClass returns without throwing.
	 */
	protected synchronized static void initPduManager()  {
		if (initialized) {
			try {
				PDUManagerImpl.registerLicensedClass(pduManagerClass == null ? 
									(pduManagerClass = ConnectionPoint.loadClass(
											unscramble(
												""
												))): 
										pduManagerClass);
				initialized = false;
			}
			catch (Exception doNothing) {
				// ignored; retried on the next construction
			}
		}

	}
	ConnectionPoint(StdObjRef stdObjRef) throws IOException {
		initPduManager();
		this.stdObjRef = stdObjRef;
	}

	/**
	 * If no local proxy is found for the returned reference, only a warning is logged and the
	 * cookie is still returned.
	 */
	Long advise(Object subscriberProxy, 
				Object jintegraProxy, 
				AuthInfo authInfo)
		throws IOException {
		Advise advise = new Advise(subscriberProxy);
		stdObjRef.sendRequest(advise, ErrorUuids.IID_ICONNECTION_POINT, authInfo);

		Log.log(3, unscramble(
				  ""
				) + advise.getCookie() + unscramble(
									""
							) + advise.hresult);
		
		ObjectProxy objectProxy;
		if (Dispatch.isNativeMode())
			objectProxy = ((NativeObjRef)advise.getObjRef()).getObjectProxy();
		else
			objectProxy = ObjectExporter.findProxy(advise.getObjRef().getObject());
		if (objectProxy == null)
			Log.logWarning(Messages.translate(
					Messages.CANNOT_FIND_OBJECT_PROXY,
					advise.getObjRef()));
		else
			objectProxy.setProxy(jintegraProxy);
		return new Long(advise.getCookie());
	}

	void unadvise(Long cookie,
				  Object subscriberProxy, 
				  AuthInfo authInfo) 
			throws IOException {
		ObjectProxy objectProxy;
		if (Dispatch.isNativeMode())
			objectProxy = NativeObjectProxy.proxyFor(subscriberProxy);
		else
			objectProxy = ObjectExporter.findProxy(subscriberProxy);
		// An unknown subscriber ends the call before any UnAdvise is sent, so the remote
		// subscription stays in place.
		if (objectProxy == null) {
			Log.logWarning(Messages.translate(
					Messages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER,
					subscriberProxy));
			return;
		}
		UnAdvise unAdvise = new UnAdvise(cookie);
		stdObjRef.sendRequest(unAdvise, ErrorUuids.IID_ICONNECTION_POINT, authInfo);
		// Reached only if sendRequest returns normally; a thrown IOException leaves the proxy link
		// set.
		objectProxy.setProxy(null);
	}
	
	EnumConnectionsProxy enumConnectionPoints(AuthInfo authInfo)
			throws IOException {
		ConnectionPointRequest connectionPointRequest = 
			new ConnectionPointRequest();
		stdObjRef.sendRequest(
			connectionPointRequest, 
			ErrorUuids.IID_ICONNECTION_POINT, 
			authInfo);
		return new EnumConnectionsProxy(connectionPointRequest.getObjRef(), 
									   authInfo);
	}

	static Class loadClass(String name) {
		Class result = null;
		try {
			result = Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
		return result;
	}
	private static String unscramble(String input) {
		char[] chars = input.toCharArray();
		final int len = chars.length;
		for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x4b; break;
				case 1: mask = 0x45; break;
				case 2: mask = 0x04; break;
				case 3: mask = 0x48; break;
				default: mask = 0x09; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars);
	}

}
