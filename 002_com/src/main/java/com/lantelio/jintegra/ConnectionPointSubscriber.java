/*
 * Drives one remote connection point. advise subscribes a local object and attaches a listener to
 * its proxy. unadvise cancels a subscription by cookie and detaches the listener.
 * getConnectionPoint wraps the remote enumeration of connections. Proxies come from NativeObjRef
 * or NativeObjectProxy in native mode and from ObjectExporter otherwise, so advise and unadvise
 * depend on the same mode being in effect.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPointSubscriber
{
  private StdObjRef objRef;

  void releaseRef(AuthInfo auth)
  {
    objRef.release(auth);
  }


  ConnectionPointSubscriber (StdObjRef objRef) throws IOException
  {
    this.objRef = objRef;
  }


  Long advise (Object obj, Object listener, AuthInfo auth)
    throws IOException
  {
    Advise iAdvise = new Advise (obj);

    objRef.invoke (iAdvise, InterfaceRegistry.IID_ICONNECTION_POINT, auth);

    Log.log (3, decryptString("") + iAdvise.getCookie() +
      decryptString("") + iAdvise.result);

    ObjectProxy proxy = null;

    // In native mode the proxy is taken from the reference itself. Otherwise it is looked up by
    // the reference's object id.
    if (Dispatch.isNativeMode())
    {
      proxy = ((NativeObjRef)iAdvise.getObjRef()).getProxy();
    }
    else
    {
      proxy = ObjectExporter.proxyFor(iAdvise.getObjRef().getObjectId());
    }

    if (proxy == null)
    {
      Log.error
      (
        ErrorMessages.translate(ErrorMessages.CANNOT_FIND_OBJECT_PROXY, iAdvise.getObjRef())
      );
    }

    proxy.setListener(listener);
    // The cookie from the remote advise is boxed here. Callers pass this same Long back to
    // unadvise.
    return new Long (iAdvise.getCookie ());
  }

  void unadvise (Long cookie, Object listener, AuthInfo auth)
    throws IOException
  {
    ObjectProxy proxy = null;

    if (Dispatch.isNativeMode())
    {
      proxy = NativeObjectProxy.proxyFor(listener);
    }
    else
    {
      proxy = ObjectExporter.proxyFor(listener);
    }
    // An unknown listener returns before any remote call, so the remote subscription for that
    // cookie stays in place.
    if (proxy == null)
    {
      Log.error (ErrorMessages.translate(ErrorMessages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER, listener));
      return;
    }

    UnAdvise unAdvise = new UnAdvise (cookie);
    objRef.invoke (unAdvise, InterfaceRegistry.IID_ICONNECTION_POINT, auth);
    // The listener is detached only after the remote unadvise returns. If invoke throws
    // IOException, the proxy keeps it.
    proxy.setListener (null);
  }

  EnumConnectionsProxy getConnectionPoint (AuthInfo auth) throws IOException
  {
    ConnectionPointResponse response = new ConnectionPointResponse ();
    objRef.invoke (response, InterfaceRegistry.IID_ICONNECTION_POINT, auth);

    // The enumeration proxy is built from the returned reference and reuses the caller's auth.
    return new EnumConnectionsProxy (response.getRef (), auth);
  }

  /**
   * XORs each character with one of five constants, chosen by its index modulo 5.
   */
  private static String decryptString(String encryptedString)
  {
    char[] chars = encryptedString.toCharArray();
    int charsLength = chars.length;
    for(int i = 0; i < charsLength; i++) {
        switch(i % 5) {
            case 0 :
                chars[i] = (char)(chars[i] ^ 74);
                break;
            case 1 :
                chars[i] = (char)(chars[i] ^ 68);
                break;
            case 2 :
                chars[i] = (char)(chars[i] ^ 82);
                break;
            case 3 :
                chars[i] = (char)(chars[i] ^ 116);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 73);
                break;
        }
    }

    return new String(chars);
}
}
