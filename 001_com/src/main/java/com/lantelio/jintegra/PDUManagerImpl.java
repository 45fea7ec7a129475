/*
 * Runs a TCP endpoint for PDUs. startListening binds one server socket per process, trying
 * successive ports, and hands it to a daemon thread running an acceptor instance. For each
 * accepted socket, the acceptor asks the registered ConnectionHandler for a PDUFeedable and starts
 * a reader instance that splits incoming bytes into PDUs and feeds them on. The listening flag,
 * port, host names and handler are static and shared by all instances, so the handler is set
 * before connections arrive. Outgoing connections are opened by a SocketOpener run as a privileged
 * action.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * The Protocol Data Unit Manager. <br>
 * Manage server sockets used to receive data from remote objects. Also allows
 * clients to send and receive data to remote objects.
 */
public class PDUManagerImpl
	implements PDUManager,
				Runnable,
				D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
	/**
	 * Initial read buffer size in bytes; a reader grows its buffer when a PDU's fragment length
	 * exceeds it.
	 */
	private static final int BUFFER_SIZE = 5840;

	private static int connectionCount = 0;

	/**
	 * Read once when the class loads and applied to every accepted socket.
	 */
	private static boolean tcpNoDelay = Environment.isTcpNoDelay();

	private ServerSocket serverSocket;

	/**
	 * Read timeout for accepted sockets, set from Environment in startListening; it is 0 until
	 * then.
	 */
	private static int soTimeout = 0;

	/**
	 * Holds either the configured host name alone or every address of the local host; it stays
	 * null if the lookup fails.
	 */
	private static String[] localHostNames;

	private static ConnectionHandler connectionHandler;

	/**
	 * Starts as the value from Environment and is advanced by startListening while ports are busy,
	 * so after startup it holds the bound port.
	 */
	private static int localPort = Environment.readRandomizedPort(-1);

	/**
	 * Set, together with socket, only in reader instances; acceptor instances have only
	 * serverSocket.
	 */
	private PDUFeedable feedable;

	private Socket socket;

	private static boolean licensed = false;

	/**
	 * Set before any bind is attempted, so a later call returns at once even if binding failed.
	 */
	private static boolean started = false;

	public PDUManagerImpl()
	{
	}

	/** registers the licensed class; its name must start with the expected prefix */
	protected static synchronized void registerLicensedClass(Class clazz)
	{
		String correctName = "";
		if (!clazz.getName().startsWith(decryptString(correctName)))
			throw new LicenseException(decryptString(correctName));
		// licensed becomes true before the exporter and proxy checks run, so it stays true even if
		// either of them throws.
		licensed = true;
		ObjectExporter.verifyLicense(clazz);
		NativeObjectProxy.registerLicensedClass(clazz);
	}

	private PDUManagerImpl(ServerSocket serverSocket)
	{
		this.serverSocket = serverSocket;
	}

	private PDUManagerImpl(PDUFeedable feedable, Socket socket)
	{
		this.feedable = feedable;
		this.socket = socket;
	}

	/**
	 * Register a connection handler capable of accepting new connections.
	 */
	@Override
	public void registerConnectionHandler(ConnectionHandler cHandler)
	{
		// The handler is stored before listening starts, so the acceptor thread can use it for its
		// first connection.
		connectionHandler = cHandler;
		startListening();
	}

	static synchronized void startListening()
	{
		if (started)
			return;
		// Listening needs either a value in the Container or an earlier registerLicensedClass
		// call.
		if (Container.getValue(decryptString("")) == null && !licensed)
			throw new LicenseException(decryptString(""));

		started = true;
		ServerSocket socket = null;
		boolean haveHostNames = false;
		try
		{
			// A configured host name makes the socket bind to that address only; without one the
			// socket binds to all interfaces and every local address is reported.
			String hostName = Environment.getHostName();
			if (hostName != null)
			{
				localHostNames = new String[1];
				localHostNames[0] = hostName;
			}

			soTimeout = Environment.getSoTimeout();

			if (localHostNames == null)
			{
				InetAddress[] ads = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
				if (ads == null)
				{
					Log.logError(Messages.CANNOT_GET_LOCAL_HOST);
					throw new UnknownHostException(decryptString(""));
				}

				localHostNames = new String[ads.length];
				for (int n = 0; n < ads.length; n++)
				{
					localHostNames[n] = ads[n].getHostAddress();
				}
			}
			else
			{
				haveHostNames = true;
			}
		}
		catch (Throwable e)
		{
			// Lookup failures are only logged, and listening goes on without host names.
			Log.logError(Messages.translate(Messages.CANNOT_GET_LOCAL_HOST_ADDRESSES, e));
		}

		final int startStatus = 0;
		final int securityException = 1;
		final int GetNextPort = 2;

		int state = startStatus;

		while (true)
		{
			// Past the last valid port no bind is tried; socket is still null, so the switch logs
			// an error and gives up.
			if (localPort >= 65536)
				state = GetNextPort;
			else
			{
				try
				{
					if (haveHostNames)
						socket = new ServerSocket(localPort, 50, InetAddress.getByName(localHostNames[0]));
					else
						socket = new ServerSocket(localPort);
					state = startStatus;
				}
				catch (SecurityException se)
				{
					state = securityException;
				}
				catch (IOException ioe)
				{
					// port not available, try the next one
					localPort++;
					continue;
				}
			}
			switch (state)
			{
				// Falls through to default, where the null socket ends listening with an error.
				case securityException:
					Log.logError(Messages.translate(Messages.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT, decryptString(""),
							""));
					// no server socket was created
				default:
					if (socket == null)
					{
						Log.logError(Messages.translate(Messages.UNABLE_TO_RECEIVE_CALLS, decryptString(""), ""));
						return;
					}
					Log.log(2, decryptString("") + localPort);
					// The main thread group is tried first, and the current group is used if that
					// is refused; daemon threads do not keep the JVM alive.
					if (Environment.useMainThreadGroup())
					{
						try
						{
							Thread newRunner = new Thread(ExecutorWorker.getMainThreadGroup(), new PDUManagerImpl(socket),
									decryptString(""));
							newRunner.setDaemon(true);
							newRunner.start();
							return;
						}
						catch (SecurityException se)
						{
							Log.log(3, decryptString("") + se.getMessage());
							Thread newRunner = new Thread(new PDUManagerImpl(socket),
									decryptString(""));
							newRunner.setDaemon(true);
							newRunner.start();
							return;
						}
					}
					Thread newRunner = new Thread(new PDUManagerImpl(socket),
							decryptString(""));
					newRunner.setDaemon(true);
					newRunner.start();
					return;
			}
		}
	}

	@Override
	public String[] getLocalHostNames()
	{
		return localHostNames;
	}

	@Override
	public int getLocalPort()
	{
		return localPort;
	}

	@Override
	public void run()
	{
		// Fetched at thread start in both modes; the reader uses getValue(21) as the number of
		// header bytes to read before the PDU length is known.
		IRpcCommonHeader rpcCommonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);

		try
		{
			if (serverSocket != null)
			{
				// Loops until accept throws; an IOException there ends the acceptor through the
				// outer catch.
				while (serverSocket != null)
				{
					Socket acceptedSocket = serverSocket.accept();
					PDUFeedable feedable;
					try
					{
						acceptedSocket.setSoTimeout(soTimeout);
						acceptedSocket.setTcpNoDelay(tcpNoDelay);

						Log.logDebug(decryptString("") + connectionHandler);
						// The handler gets the socket's output stream and peer; the feedable it
						// returns receives the PDUs read from this socket.
						feedable = connectionHandler.newConnection(acceptedSocket.getOutputStream(),
								acceptedSocket.getInetAddress(), acceptedSocket.getPort());
					}
					catch (IOException ioe)
					{
						// this client is lost; go on accepting the others
						try
						{
							acceptedSocket.close();
						}
						catch (Throwable e)
						{
						}
						Log.logDebug(decryptString("") + ioe);
						continue;
					}

					if (Environment.useMainThreadGroup())
					{
						try
						{
							Thread newRunner = new Thread(ExecutorWorker.getMainThreadGroup(), new PDUManagerImpl(feedable,
									acceptedSocket), decryptString(""));
							newRunner.setDaemon(true);
							newRunner.start();
							continue;
						}
						catch (SecurityException se)
						{
							Log.log(3, decryptString("") + se.getMessage());
							Thread newRunner = new Thread(new PDUManagerImpl(feedable, acceptedSocket), decryptString(""));
							newRunner.setDaemon(true);
							newRunner.start();
							continue;
						}
					}
					Thread newRunner = new Thread(new PDUManagerImpl(feedable, acceptedSocket), decryptString(""));
					newRunner.setDaemon(true);
					newRunner.start();
				}
			}
			else
			{
				if (feedable != null && socket != null)
				{
					InputStream is = socket.getInputStream();
					DataInputStream dis = new DataInputStream(is);
					byte[] buffer = new byte[BUFFER_SIZE];
					// Each pass reads one whole PDU; the loop ends only when a read throws, for
					// example with EOFException when the peer closes.
					while (true)
					{
						// read the header first to learn the full PDU length, then the rest
						dis.readFully(buffer, 0, rpcCommonHeader.getValue(21));
						int len = PduHeader.readFragLength(buffer, PduHeader.isExtended(buffer));
						// A length below the header count is rejected because the second read, len
						// minus that count, would be negative.
						if (len < rpcCommonHeader.getValue(21))
							throw new IOException("Invalid PDU length: " + len);
						// Example: with a header count h and len 6000, the buffer grows to 6000
						// bytes, the h header bytes are copied over, and 6000 - h more bytes are
						// read; the larger buffer is kept for later PDUs.
						if (len > buffer.length)
						{
							byte[] oldBuffer = buffer;
							buffer = new byte[len];
							System.arraycopy(oldBuffer, 0, buffer, 0, rpcCommonHeader.getValue(21));
						}
						dis.readFully(buffer, rpcCommonHeader.getValue(21), len
								- rpcCommonHeader.getValue(21));
						// The stream covers exactly len bytes, so any stale bytes past len are not
						// seen; the same array is overwritten by the next PDU.
						feedable.newPDU(new ByteArrayInputStream(buffer, 0, len));
					}
				}
			}
		}
		catch (IOException ioe)
		{
			// In the acceptor, socket and feedable are both null, so only a reader closes its
			// socket and tells its feedable the connection closed.
			try
			{
				if (socket != null)
					socket.close();
			}
			catch (Throwable e)
			{
			}
			Log.logDebug(decryptString("") + ioe);
			if (feedable != null)
				feedable.connectionClosed();
		}
	}

	@Override
	public void init(int port)
	{
		// -1 keeps the current port; any other value becomes the first port tried, which matters
		// only if listening has not started yet.
		if (port != -1)
			localPort = port;
		startListening();
	}

	@Override
	public OutputStream openConnection(String serverName, int serverPort, int connectionTimeout, int responseTimeout,
			PDUFeedable feedable) throws BindException, IOException
	{
		Log.log(3, decryptString("") + serverName + "" + serverPort + decryptString("") + connectionTimeout);
		try
		{
			// Checked exceptions from the action come back wrapped in PrivilegedActionException
			// and are unwrapped here.
			return (OutputStream) AccessController.doPrivileged(new SocketOpener(this, -1, serverName, serverPort,
					responseTimeout, feedable));
		}
		catch (PrivilegedActionException pae)
		{
			throw (IOException) pae.getException();
		}
	}

	static boolean isTcpNoDelay()
	{
		return tcpNoDelay;
	}

	PDUManagerImpl(PDUFeedable feedable, Socket socket, SocketOpener socketOpener)
	{
		this(feedable, socket);
	}

	// obfuscated strings
	private static String decryptString(String s)
	{
		// Each char is XORed with one of five constants chosen by its position modulo 5, so
		// applying the method twice returns the input; empty input gives empty output.
		char[] ca = s.toCharArray();
		int cn = ca.length;
		for (int cc = 0; cc < cn; ++cc)
		{
			int adder;
			char newchar = ca[cc];
			switch (cc % 5)
			{
				case 0:
					adder = 0x18;
					break;
				case 1:
					adder = 0x78;
					break;
				case 2:
					adder = 0x54;
					break;
				case 3:
					adder = 0x37;
					break;
				default:
					adder = 0x76;
					break;
			}

			ca[cc] = (char) (newchar ^ adder);
		}

		return new String(ca);
	}
}
