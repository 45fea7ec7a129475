/*
 * Starts the server side of the SPI transport once per process: init finds a PDUManager, starts it
 * on a port, records the host names and port it reports, registers a handler and builds one
 * binding string per host before starting IdleCleanupTask. The manager then calls newConnection
 * for each incoming connection, which hands the static host and port values to a new
 * ServerConnection.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Handles the connections that come in to the server through the
 * SPI PDU manager. Each new connection gets a ServerConnection.
 *
 */
class SpiConnectionHandler implements ConnectionHandler {
	/**
	 * One entry per local host, built by init; setLocalHosts does not rebuild it.
	 */
	private static String[] stringBindings;

	private static String[] localHosts;
	private static int localPort;
	static boolean initialized = false;
	static Class managerClass;
	static Class managerKeyClass;

	public static void setLocalHosts(String[] hosts) {
		localHosts = hosts;
	}

	public static void setLocalPort(int port) {
		localPort = port;
	}

	public static String[] getLocalHosts() {
		return localHosts;
	}

	public static int getLocalPort() {
		return localPort;
	}

	public static String[] getStringBindings() {
		return stringBindings;
	}

	/**
	 * Reads localHosts and localPort at call time, so values changed through the setters apply to
	 * later connections only.
	 */
	public PDUFeedable newConnection(final OutputStream os,
									 final InetAddress remoteAddress,
									 final int connectionId) {
		return new ServerConnection(os,
													localHosts,
													localPort,
													remoteAddress,
													connectionId);
	}

	static synchronized void init(int port) {
		if (initialized)
			return;

		// Set before any step that can throw, so a failed init is not retried by later calls.
		initialized = true;

		// Each class is looked up by name once; if the lookup yields null, PDUManager.class or
		// PDUManagerImpl.class is cached instead.
		final PDUManager spiPDUManager = (PDUManager)
			Manager.get(
				(managerClass != null) ? managerClass
				: (managerClass = SpiConnectionHandler.loadClass(
					unscramble(
						""
						))) != null ? managerClass : (managerClass = PDUManager.class),
				(managerKeyClass != null) ? managerKeyClass
				: (managerKeyClass = SpiConnectionHandler.loadClass(
					unscramble(
						""
						))) != null ? managerKeyClass : (managerKeyClass = PDUManagerImpl.class));

		if (spiPDUManager == null)
			throw new RuntimeException(Messages.NO_SPI_DES);

		spiPDUManager.init(port);

		localHosts = spiPDUManager.getLocalHostNames();

		localPort = spiPDUManager.getLocalPort();

		spiPDUManager.registerConnectionHandler(new SpiConnectionHandler());

		stringBindings = new String[localHosts.length];

		// For a host name h and port 1350, an entry is the buffer's initial text followed by
		// h[1350].
		for (int i = 0; i < stringBindings.length; i++) {
			StringBuffer temp = new StringBuffer(
				""
				);
			temp.append(localHosts[i]).append(
				"["
				).append(localPort);
			temp.append(
				"]"
				);
			stringBindings[i] = temp.toString();
		}

		IdleCleanupTask.start();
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
				case 0: mask = 0x66; break;
				case 1: mask = 0x11; break;
				case 2: mask = 0x3b; break;
				case 3: mask = 0x54; break;
				default: mask = 0x75; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars);
	}

}
