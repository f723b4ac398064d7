/*
 * Boots the server: opens the database through StorageManager, then starts every connection
 * dispatcher with one shared ServerProtocolFactory. main is the standalone entry point and blocks
 * for good once startup is done. startServer does the same setup for a port the caller supplies
 * and reports failure as an IOException instead of exiting. Both entry points set up storage
 * before calling startDispatchers.
 */
package com.syrolia.rsf.server;

import com.syrolia.log.Log;
import com.syrolia.rsf.AppConfig;
import com.syrolia.rsf.connectivity.PipeDispatcherThread;
import com.syrolia.rsf.connectivity.SerialDispatcherThread;
import com.syrolia.rsf.connectivity.SerialTcpBridge;
import com.syrolia.rsf.connectivity.TcpDispatcherThread;
import com.syrolia.rsf.server.database.AllowAllFilter;
import com.syrolia.rsf.server.database.EventLog;
import com.syrolia.rsf.server.database.StorageManager;

import java.io.IOException;
import java.sql.SQLException;

public class Main
{
	/**
	 * The only instance; it serves just to hold the serial dispatcher thread started on systems
	 * other than macOS.
	 */
	private static final Main INSTANCE = new Main();
	private SerialDispatcherThread serialThread;
	
	private Main()
	{
	}

	public static void main(String[] args)
	{
		Thread.currentThread().setName("RSF-Main");
		System.out.println("RPM Server v" + AppConfig.getVersion());

		try
		{
			System.out.println("Initializing database connection");
            StorageManager.start(AppConfig.getDatabaseUrl());
            System.out.println("Database connection ok");

			// Listens for TCP on the single port 1200.
			startDispatchers(new int[] { 1200 });

			System.out.println("Server started");
			// The dispatchers run as daemon threads: the main thread keeps the server running.
			Thread.currentThread().join();

		} catch (Exception ex)
		{
			// Any exception thrown during startup lands here and stops the process with exit
			// status -1.
			ex.printStackTrace();
			System.out.println("Database connection failed");
			System.exit(-1);
		}
	}

	public static void startServer(int port) throws IOException
	{
		int[] ports = { port };

		Log.info("RPM Server v" + AppConfig.getVersion());
		try
		{
		    // Here storage is set up with initialize rather than start with a URL, and a
		    // RuntimeException from either step becomes an IOException.
		    StorageManager.initialize();
			startDispatchers(ports);
			Log.info("Server started");

		} catch (RuntimeException ex)
		{
			throw new IOException("Database connection failed");
		}
	}

	private static void startDispatchers(final int[] portArray)
	{
		EventLog.error(1, "RPM Server v" + AppConfig.getVersion() + " starting operation");
		
		// The authenticator is set before any dispatcher starts, so every connection is handled
		// with it.
		ConnectionManager.setAuthenticator(new AllowAllFilter());
		ServerProtocolFactory factory = new ServerProtocolFactory();
		
		// Each port is tried on its own: a port that cannot be bound is logged and the loop goes
		// on with the rest.
		for (int i = 0; i < portArray.length; i++)
		{
			try
			{
				TcpDispatcherThread tcpThread = new TcpDispatcherThread(factory, portArray[i]);
				tcpThread.start();
			} catch (Exception ex)
			{
				EventLog.error(3, "Failed to start RSF dispatcher on port " + portArray[i] + "\n\nPort is already allocated or access is denied");
			}
		}

		PipeDispatcherThread.start(factory);

		// Serial support is optional: a NoClassDefFoundError from the serial classes is logged and
		// startup carries on.
		try {
			String os = System.getProperty("os.name");
			// macOS gets a SerialTcpBridge instead of a serial dispatcher; on every other system
			// the dispatcher thread is kept in INSTANCE.
			if (os.equalsIgnoreCase("Mac OS X")) {
				new SerialTcpBridge().start();
			}
			else {
				INSTANCE.serialThread = new SerialDispatcherThread(factory);
				INSTANCE.serialThread.setPortFilter(null, false);
				INSTANCE.serialThread.start();
			}
		} catch (NoClassDefFoundError ex)
		{
			Log.info("Serial support disabled.");
		}

		EventLog.error(1, "Server started");
	}
}
