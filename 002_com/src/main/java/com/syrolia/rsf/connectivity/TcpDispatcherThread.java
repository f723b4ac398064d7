package com.syrolia.rsf.connectivity;

import com.syrolia.log.Log;
import com.syrolia.rsf.core.LocalAddress;
import com.syrolia.rsf.core.ProtocolFactory;
import com.syrolia.rsf.server.database.EventLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP dispatcher thread for accepting incoming connections on a listening socket.
 * Upon successful incoming connection-request, a separate thread is created for
 * completing the initialization of the connection and starting the protocol.
 * <p>The thread runs until it is interrupted.
 */
public class TcpDispatcherThread extends Thread {
    private final ServerSocket serverSocket;
    final ProtocolFactory connectionFactory;

    /**
     * Class constructor, create and initialize TCP dispatcher.
     * Binds the dispatcher to a TCP server socket bound to given port.
     * @param factory the class descriptor for the protocol to use for new connections
     * @param port the local TCP port to bind the dispatcher to
     * @throws IOException if failing to create the server socket at the given port
     */
    public TcpDispatcherThread(ProtocolFactory factory, int port) throws IOException {
        super("RSF-TcpDispatcher");
        setDaemon(true);
        // Binding happens in the constructor, so a port already in use fails here before the
        // thread is started.
        serverSocket = new ServerSocket(port);
        connectionFactory = factory;
        // Only used for the log message; the server socket listens on every local address.
        InetAddress inetaddress = LocalAddress.lookup();
        EventLog.error(
            1,
            "Started connection dispatcher on " + inetaddress + ":" + serverSocket.getLocalPort()
        );
    }

    /**
     * This method is called by the system to give a task to a thread.
     * Implements a loop with a waiting connection accept on a TCP
     * socket. Accepted connections are passed on to a
     * ConnectionInitializerThread which creates the TCP session.
     * This method should never be called explicitly by the program code.
     */
    @Override
    public void run() {
        Socket socket;
        TcpDispatcherThread$ConnectionInitializerThread initializer;

        while(!isInterrupted()) {
            try {
                socket = serverSocket.accept();
                // Session setup runs on its own thread, so a slow client does not hold up accept.
                initializer = new TcpDispatcherThread$ConnectionInitializerThread(this, socket);
                initializer.start();
            }
            catch (Throwable ex) {
                EventLog.error(
                    3,
                    "Failed to create local TCP/IP connection endpoint" +
                    "\n\n" +
                    Log.stackTraceText(ex));
                try {
                    // An interrupt during these sleeps sets the flag again, so the loop ends on
                    // an interrupt sent at that moment.
                    Thread.sleep(10000);
                }
                catch (InterruptedException interruptedexception) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                // Caps the accept rate at roughly ten connections per second.
                Thread.sleep(100);
            }
            catch (InterruptedException interruptedexception1) {
                Thread.currentThread().interrupt();
            }
        }
        EventLog.error(
            3,
            "TCP/IP dispatcher interrupted, shutting it down"
        );
    }
}
