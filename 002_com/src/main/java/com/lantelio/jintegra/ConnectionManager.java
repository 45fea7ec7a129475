package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

/**
  Registers with the PDU manager and creates a server connection
  for each incoming connection
 */
 
class ConnectionManager implements ConnectionHandler
{
  //
  // Variables
  //

  private static String[] stringBindings;
  private static String[] localHosts;
    /** Host names of this host (populated by initialize()) */

  private static int localPort;
    /** Local port (populated by initialize()) */


  //
  // Settable parameters
  //

  /** Sets the names of this host */

  public static void setLocalHosts (String[] hosts)
  {
    localHosts = hosts;
  }

  /** Sets the local port */

  public static void setLocalPort (int port)
  {
    localPort = port;
  }

  /**
    Return the hostnames to which this container will accept incoming calls
  */

  public static String[] getLocalHosts ()
  {
    return localHosts;
  }

  /**
    Return the port number to which this container will accept incoming calls
  */

  public static int getLocalPort ()
  {
    return localPort;
  }

  /**
    Return the host & port string bindings
  */

  public static String[] getStringBindings ()
  {
    return stringBindings;
  }


  //
  // Methods
  //

  //
  // ConnectionHandler interface
  //

  /**
    Called when a new connection arrives from a remote client
  */

  public PDUFeedable newConnection (OutputStream transmitData, InetAddress remoteIP, int remotePort)
  {
    return new ServerConnection (transmitData, localHosts, localPort, remoteIP, remotePort);
  }
  

  //
  // Initialization routine to make sure we are not called multiple times
  //

  static boolean initialized = false;

  static synchronized void initialize (int port)
  {
    if (initialized)
      return;

    initialized = true;

    PDUManager pduManager =
      (PDUManager) Manager.get (
        managerClass == null ? (managerClass = classForName (decryptString(""))) : managerClass
      ,
        handlerClass == null ? (handlerClass = classForName (decryptString(""))) : handlerClass
    );

    if (pduManager == null)
      throw new RuntimeException (ErrorMessages.NO_SPI_DES);

    // Initialize the PDU manager with the port on which it
    // is to listen.

    pduManager.init (port);

    localHosts = pduManager.getLocalHostNames ();
    localPort = pduManager.getLocalPort ();

    // Hand over a ConnectionHandler which is to be called for each
    // incoming connection.

    pduManager.registerConnectionHandler (new ConnectionManager ());

    // Compute the string representation of the bindings
    // and stick them into a list of strings
    
    stringBindings = new String [localHosts.length];

    for (int i = 0; i < localHosts.length; i++)
    {
      stringBindings [i] = localHosts [i] + "" + localPort + "";
    }

    IdleCleanupTask.start ();
  }
  
  static Class managerClass;
  static Class handlerClass;

  static Class classForName (String className)
  {
    try // to get the class from the name
    {
      return (Class.forName (className));
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError (ex.getMessage());
    }
  }




  private static String decryptString(String encryptedString)
  {
    char[] chars = encryptedString.toCharArray();
    int charsLength = chars.length;
    for(int i = 0; i < charsLength; i++) {
        switch(i % 5) {
            case 0 :
                chars[i] = (char)(chars[i] ^ 124);
                break;
            case 1 :
                chars[i] = (char)(chars[i] ^ 3);
                break;
            case 2 :
                chars[i] = (char)(chars[i] ^ 126);
                break;
            case 3 :
                chars[i] = (char)(chars[i] ^ 88);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 67);
                break;
        }
    }

    return new String(chars);
}
}
