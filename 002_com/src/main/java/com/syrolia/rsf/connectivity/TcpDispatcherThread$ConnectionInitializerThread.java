package com.syrolia.rsf.connectivity;

import com.syrolia.log.Log;
import com.syrolia.rsf.server.database.EventLog;

import java.net.Socket;

/**
 * Secondary dispatcher thread used for initializing successfully connected sockets.
 * <p>The task of this thread is to get passed a newly connected socket (returned by
 * a serverSocket accept) and to create a TCP session for it. If that fails, the
 * socket is closed and the failure is logged.
 * <p>One instance of this thread is created by the TCP dispatcher thread when a
 * new socket connection has been successfully accepted.
 */
class TcpDispatcherThread$ConnectionInitializerThread extends Thread {
    private Socket socket;
    private TcpDispatcherThread dispatcher;

    TcpDispatcherThread$ConnectionInitializerThread(TcpDispatcherThread dispatcher, Socket socket) {
        super("RSF-ConnectionInitializer");
        this.dispatcher = dispatcher;
        setDaemon(true);
        this.socket = socket;
    }

    @Override
    public void run() {
        // The local copy keeps the socket for the close in the error path after the field has been
        // cleared.
        Socket accepted = socket;

        try {
            // Clearing the field drops this thread's reference; the session alone owns the socket
            // from here on.
            socket = null;
            new TcpSession(dispatcher.connectionFactory, accepted);
        } catch (Throwable e) {
            try {
                accepted.close();
            } catch (Exception e1) {}
            EventLog.error(
                3,
                "Failed to initiate protocol on a client socket\n\n" + Log.stackTraceText(e)
            );
        }
    }
}
