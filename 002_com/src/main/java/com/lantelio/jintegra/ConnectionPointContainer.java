/*
 * Wraps a remote object's connection-point container interface and caches one
 * ConnectionPointSubscriber per interface id. The constructor queries for that interface.
 * findConnectionPoint returns the cached subscriber or asks the remote side for a new one. release
 * frees the container reference and then each cached subscriber's reference. After release or
 * finalize both fields are null, so the instance must not be used again.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionPointContainer
{
  private StdObjRef objRef;
  private Hashtable connectionPoints = new Hashtable ();

  protected void finalize () throws Throwable
  {
    Log.log (3, decryptString(""));
    super.finalize ();
    objRef = null;
    if (connectionPoints != null)
    {
      connectionPoints.clear ();
      connectionPoints = null;
    }
  }

  public void release (AuthInfo auth)
  {
    objRef.release (auth);
    objRef = null;

    Enumeration e = connectionPoints.elements ();
    while (e.hasMoreElements ())
    {
      ConnectionPointSubscriber cp = (ConnectionPointSubscriber)e.nextElement ();
      cp.releaseRef(auth);
    }
    connectionPoints.clear ();
    connectionPoints = null;
  }

  ConnectionPointContainer (StdObjRef objRef, AuthInfo auth) throws IOException
  {
    // queryInterface yields null when the remote object lacks the interface; that case becomes a
    // ClassCastException, so a constructed instance always holds a reference.
    this.objRef = objRef.queryInterface (InterfaceRegistry.IID_ICONNECTION_POINT_CONTAINER, auth);
    if (this.objRef == null)
      throw new ClassCastException (ErrorMessages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
  }


  ConnectionPointSubscriber findConnectionPoint (Uuid iid, AuthInfo auth)
        throws IOException
  {
    // A repeated request for the same iid returns the stored subscriber with no remote call.
    ConnectionPointSubscriber retVal = (ConnectionPointSubscriber)connectionPoints.get (iid);

    if (retVal != null)
    {
      return retVal;
    }
    else
    {
      FindConnectionPoint findCP = new FindConnectionPoint (iid);

      // The remote call fills findCP, and getRef then reads the connection point reference it
      // returned.
      objRef.invoke (findCP, InterfaceRegistry.IID_ICONNECTION_POINT_CONTAINER, auth);

      StdObjRef connectionPointRef = findCP.getRef ();

      retVal = new ConnectionPointSubscriber (connectionPointRef);
      connectionPoints.put (iid, retVal);
    }

    return retVal;
  }

  /**
   * XORs each character with one of five constants, picked by its index modulo 5. Applying it
   * twice returns the input.
   */
  private static String decryptString(String encryptedString)
  {
    char[] chars = encryptedString.toCharArray();
    int charsLength = chars.length;
    for(int i = 0; i < charsLength; i++) {
        switch(i % 5) {
            case 0 :
                chars[i] = (char)(chars[i] ^ 47);
                break;
            case 1 :
                chars[i] = (char)(chars[i] ^ 92);
                break;
            case 2 :
                chars[i] = (char)(chars[i] ^ 111);
                break;
            case 3 :
                chars[i] = (char)(chars[i] ^ 97);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 94);
                break;
        }
    }

    return new String(chars);
}
}
