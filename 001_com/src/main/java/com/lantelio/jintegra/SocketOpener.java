/*
 * Opens a client socket inside a privileged action and applies the read timeout and the
 * TCP_NODELAY setting taken from PDUManagerImpl. It then starts a daemon thread running a new
 * PDUManagerImpl that reads from that socket for the given PDUFeedable. run returns the socket's
 * output stream, so the caller sends while that thread receives.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

class SocketOpener
  implements PrivilegedExceptionAction
{

  private final PDUManagerImpl manager;

  private final int localPort;

  private final String host;

  private final int port;

  private final int timeout;

  private final PDUFeedable feedable;

  SocketOpener(PDUManagerImpl pdumanagerimpl, int bindPort, String hostName, int remotePort, int soTimeout, PDUFeedable pdufeedable)
  {
    manager = pdumanagerimpl;
    localPort = bindPort;
    host = hostName;
    port = remotePort;
    timeout = soTimeout;
    feedable = pdufeedable;
  }

  public Object run()
    throws IOException
  {
    Socket socket = null;
    Thread thread = null;
    // A local port of -1 lets the system choose one
    if(localPort == -1)
      socket = new Socket(host, port);
    else
      socket = new Socket(host, port, InetAddress.getLocalHost(), localPort);
    // Reads on this socket throw SocketTimeoutException after this many milliseconds without data;
    // a value of 0 makes them wait indefinitely.
    socket.setSoTimeout(timeout);
    socket.setTcpNoDelay(PDUManagerImpl.isTcpNoDelay());
    // The reader thread goes into the main thread group when the environment asks for that. If
    // that throws SecurityException, the failure is logged and the thread is created without an
    // explicit group.
    if(Environment.useMainThreadGroup())
    {
      try
      {
        thread = new Thread(ExecutorWorker.getMainThreadGroup(), new PDUManagerImpl(feedable, socket, null), decodeString(""));
        // Daemon status lets the JVM exit while reader threads are still blocked on their sockets.
        thread.setDaemon(true);
        thread.start();
      }
      catch(SecurityException securityexception)
      {
        Log.log(3, decodeString("") + securityexception.getMessage());
        thread = new Thread(new PDUManagerImpl(feedable, socket, null), decodeString(""));
        thread.setDaemon(true);
        thread.start();
      }
    } else
    {
      thread = new Thread(new PDUManagerImpl(feedable, socket, null), decodeString(""));
      thread.setDaemon(true);
      thread.start();
    }
    // The caller writes on this stream while the started thread reads, so the socket is used in
    // both directions at once.
    return socket.getOutputStream();
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decodeString(String s) {
		char[] cs = s.toCharArray();
		int l = cs.length;

		for (int i = 0; i < l; i++) {
					switch (i % 5) {
						case 0:
							cs[i] = (char)(cs[i] ^ 91);
							break;
						case 1:
							cs[i] = (char)(cs[i] ^ 94);
							break;
						case 2:
							cs[i] = (char)(cs[i] ^ 65);
							break;
						case 3:
							cs[i] = (char)(cs[i] ^ 102);
							break;
						default:
							cs[i] = (char)(cs[i] ^ 6);
					}
				}

		return new String(cs);
	}

}
