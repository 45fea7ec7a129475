package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Client-side wrapper around a remote IConnectionPointContainer.
 * Connection points are cached by interface id.
 *
 */
class ConnectionPointContainer {
	private Hashtable connectionPoints = new Hashtable();
	private StdObjRef containerRef;

	protected void finalize() throws Throwable {
		Log.log(3, unscramble(
						""
							));
		super.finalize();
		containerRef = null;
		if (connectionPoints != null) {
			connectionPoints.clear();
			connectionPoints = null;
		}
	}

	public void release(AuthInfo authInfo) {
		containerRef.release(authInfo);
		containerRef = null;
		Enumeration connectionPointEnumeration = 
			connectionPoints.elements();
		while (connectionPointEnumeration.hasMoreElements())
			((ConnectionPoint)connectionPointEnumeration.nextElement())
				.release(authInfo);
		connectionPoints.clear();
		connectionPoints = null;
	}

	ConnectionPointContainer(StdObjRef stdObjRef, AuthInfo authInfo)
		throws IOException {
		/* attempt to query for the container */
		this.containerRef = stdObjRef.queryInterface(ErrorUuids.IID_ICONNECTION_POINT_CONTAINER, authInfo);
		if (this.containerRef == null)
			throw new ClassCastException(
				Messages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
	}

	ConnectionPoint getConnectionPoint(Uuid uuid, AuthInfo authInfo)
			throws IOException {
		ConnectionPoint connectionPoint =
			(ConnectionPoint)connectionPoints.get(uuid);
		/* see if we have already cached this thing */
		if (connectionPoint != null)
			return connectionPoint;
		/* create a new connection point request */
		FindConnectionPoint findConnectionPoint = 
			new FindConnectionPoint(uuid);
		/* send the request */
		containerRef.sendRequest(findConnectionPoint, 
					   ErrorUuids.IID_ICONNECTION_POINT_CONTAINER,
					   authInfo);
		/* pull out the StdObjRef */
		StdObjRef connectionPointRef = findConnectionPoint.getConnectionPointRef();
		/* create our new ConnectionPoint */
		connectionPoint = new ConnectionPoint(connectionPointRef);
		/* cache the connection point */
		connectionPoints.put(uuid, connectionPoint);
		return connectionPoint;
	}
	private static String unscramble(String input) {
		char[] chars = input.toCharArray();
		final int len = chars.length;
		for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x47; break;
				case 1: mask = 0x1f; break;
				case 2: mask = 0x31; break;
				case 3: mask = 0x05; break;
				default: mask = 0x6a; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars);
	}


}
