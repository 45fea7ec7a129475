/*
 * Opens a TCP socket to a remote host and port and sets its read timeout and TCP no-delay option.
 * It then starts a daemon thread that runs a new PDUManagerImpl over the socket to feed incoming
 * data to the given PDUFeedable. run returns the socket's output stream so the caller can send
 * PDUs, and can be executed through AccessController.doPrivileged as a PrivilegedExceptionAction.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

/**
 * Class for connecting socket for causing privilege to be issued
 */
class SocketConnector implements PrivilegedExceptionAction {
        private final int localPort;
        private final String host;
        private final int port;
	private final int soTimeout;
        private final PDUFeedable feedable;
        private final PDUManagerImpl manager;

        SocketConnector(
                PDUManagerImpl manager,
                int localPort,
                String host,
                int port,
		int soTimeout,
                PDUFeedable feedable) {
                this.manager = manager;
                this.localPort = localPort;
                this.host = host;
                this.port = port;
		this.soTimeout = soTimeout;
                this.feedable = feedable;
        }

        public Object run() throws IOException {
                Socket sock;
                // A localPort of -1 leaves the choice of local port to the system; any other value
                // binds the socket to that port on InetAddress.getLocalHost().
                if(localPort==-1)
                        sock = new Socket(host, port);
                else
                        sock = new Socket(host, port,
                                InetAddress.getLocalHost(),
                                localPort);
		// Per the Socket API, a soTimeout of 0 means reads block without limit.
		sock.setSoTimeout(soTimeout);
                sock.setTcpNoDelay(PDUManagerImpl.isTcpNoDelay());

                // Start a thread to manage the PDU stream for
                // this socket
		Thread t;
		// The reader thread goes into the main thread group only when the settings ask for it;
		// otherwise it uses the default group of the calling thread.
		if(!Settings.useMainThreadGroup())
			t = new Thread(new PDUManagerImpl(feedable, sock,
						null),
				decryptString(""));
		else {
			try{
				t = new Thread(ThreadGroups.getMainThreadGroup(),
						new PDUManagerImpl(feedable, sock,
							null),
						decryptString(""));
				// A daemon thread lets the JVM exit while the connection is still open. This
				// branch starts its thread and returns here, so the code below runs only for
				// default-group threads.
				t.setDaemon(true);
				t.start();
				return sock.getOutputStream();
			}catch(SecurityException se) {
				// If the main group cannot be used because of a SecurityException, the thread is
				// rebuilt in the default group and started below.
				Log.log(3,
					decryptString("")
					+ se.getMessage());
				// fall back to the default thread group
				t = new Thread(new PDUManagerImpl(feedable, sock,
						null),
					decryptString(""));
			}
		}

		t.setDaemon(true);
                t.start();

                return sock.getOutputStream();
        }

    /**
     * XORs each character with a key picked by its index modulo 5, so a second call on the result
     * gives back the input.
     */
    private static  String decryptString(String s) {
        char[] bOut = s.toCharArray();
        for(int i = 0, len = bOut.length; i < len; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 24;
                    break;
            }
            bOut[i] = (char) (bOut[i] ^ key);
        }
        return new String(bOut);
    }

}
