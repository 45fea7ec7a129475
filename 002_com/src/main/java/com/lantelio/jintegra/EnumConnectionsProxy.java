/*
 * Wraps an object reference, requesting the enumeration interface when built, and skips items by
 * sending a request that carries the count.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
	A proxy for the IEnumConnections interface.
*/
class EnumConnectionsProxy
	{

	private StdObjRef ref;

	StdObjRef getRef()
		{
		return ref;
		}

	EnumConnectionsProxy(StdObjRef ref, AuthInfo info) throws IOException
		{
		this.ref = ref;
		ref.queryInterface(ErrorUuids.IID_IENUM_CONNECTIONS, info);
		}

	void skipItems(int i, AuthInfo info) throws IOException
		{
		BulkRefRequest out = new BulkRefRequest(i);
		ref.sendRequest(out, ErrorUuids.IID_IENUM_CONNECTIONS, info);
		}

	}
