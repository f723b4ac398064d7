package com.syrolia.rsf.server;

import com.syrolia.log.Logger;
import com.syrolia.rsf.AppInfo;
import com.syrolia.rsf.connectivity.PipeDispatcherThread;
import com.syrolia.rsf.connectivity.SerialDispatcherThread;
import com.syrolia.rsf.connectivity.SerialTcpBridge;
import com.syrolia.rsf.connectivity.TcpDispatcherThread;
import com.syrolia.rsf.server.data.ClientHandler;
import com.syrolia.rsf.server.data.Database;
import com.syrolia.rsf.server.data.Log;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Server bootstrap. The single private instance keeps a reference to the serial dispatcher after
 * startDispatchers returns.
 */
public class Main {
  private static final Main INSTANCE = new Main();

  private SerialDispatcherThread serialThread;

  private Main() {
    // hides constructor
  }

  /**
   * Main entry point when server is run from command line
   */
  public static void main(String[] args) {
    Thread.currentThread().setName("RSF-Main");
    System.out.println("RPM Server v" + AppInfo.getVersion());

    try {
      // The command-line entry always listens on this one fixed port; startServer takes the port
      // from the caller instead.
      int port = 1200;

      System.out.println("Initializing database connection");
      Database.connect(AppInfo.getDatabaseUrl());
      System.out.println("Database connection ok");

      startDispatchers(new int[] { port });
      System.out.println("Server started");
    } catch (Exception e) {
      // Any exception from setup, not only a database error, ends the process with exit status -1
      // after the stack trace is printed.
      e.printStackTrace();
      System.out.println("Database connection failed");
      System.exit(-1);
    }
  }

  /**
   * Allows to start server programatically, without using command-line interface
   * 
   * @param port
   *          TCP port to listen on
   * @throws IOException
   *          if the database connection fails
   */
  public static void startServer(int port) throws IOException {
    int[] ports = new int[] { port };

    Logger.info("RPM Server v" + AppInfo.getVersion());
    try {
      // Only SQLException is turned into IOException here; other runtime exceptions reach the
      // caller unchanged.
      Database.connect();
      startDispatchers(ports);
      Logger.info("Server started");
    } catch (SQLException e) {
      throw new IOException("Database connection failed");
    }
  }

  /**
   * Initializes the protocol dispatchers
   * 
   * @param ports
   *          TCP ports to listen for messages
   */
  private static void startDispatchers(int[] ports) {
    Log.write(1, "RPM Server v" + AppInfo.getVersion() + " starting operation");

    // sets the user authenticator
    DevUiManager.setAuthenticator(new ClientHandler());

    // creates factory
    final ProtocolFactory factory = new ProtocolFactory();

    // starts the dispatchers
    for (int i = 0; i < ports.length; i++) {
      // A port that cannot be bound is logged and skipped, so the remaining ports and the pipe and
      // serial dispatchers still start.
      try {
        new TcpDispatcherThread(factory, ports[i]).start();
      } catch (Exception e) {
        Log.write(3, "Failed to start RSF dispatcher on port " + ports[i] + "\n\n"
          + "Port is already allocated or access is denied");
      }
    }

    // initializes the pipe dispatchers
    PipeDispatcherThread.start(factory);

    // initializes the serial dispatcher and the serial port filter
    try {
      String osname = System.getProperty("os.name");

      // The whole os.name value is compared, ignoring case; any other value starts the serial
      // dispatcher.
      if (osname.equalsIgnoreCase("Mac OS X")) {
        // on Mac OS X only a Serial TCP Bridge is started
        new SerialTcpBridge().start();
      } else {
        INSTANCE.serialThread = new SerialDispatcherThread(factory);
        INSTANCE.serialThread.setPortFilter(null, false);
        INSTANCE.serialThread.start();
      }
    } catch (NoClassDefFoundError e) {
      Logger.info("Serial support disabled.");
    }

    Log.write(1, "Server started");
  }
}
