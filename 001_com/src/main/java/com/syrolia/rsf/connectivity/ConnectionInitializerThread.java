package com.syrolia.rsf.connectivity;

import com.syrolia.log.Log;
import com.syrolia.rsf.server.database.EventLog;

import java.net.Socket;

/**
 * Helper thread for starting receiving/processing of TCP/IP connections.
 * By initializing them in a separate thread from the main dispatcher
 * loop the package responds more quickly to incoming connection requests.
 */

class ConnectionInitializerThread extends Thread
{
    private TcpDispatcherThread dispatcher;
    
    /**
     * Socket on which the protocol handshaking needs to take place.
     */

    private Socket socket;

    /**
     * Constructor.
     *
     * @param aDispatcher dispatcher thread
     * @param aSocket socket
     */

    ConnectionInitializerThread(final TcpDispatcherThread aDispatcher, 
        final Socket aSocket)
    {
        super("RSF-ConnectionInitializer");
        
        dispatcher = aDispatcher;
        
        setDaemon(true);
        socket = aSocket;
    }

    /**
     * Performs the connection initialization.
     */

    public void run()
    {
        Socket s = socket;
        // Clears the field so this thread holds the socket only through the local variable.
        socket = null;

        try
        {
            // The TcpConnection starts its own session, and this thread ends right after.
            new TcpSession(dispatcher.connectionFactory, s);
        }
        catch(Throwable e)
        {
            try
            {
                // Closed here on any failure so the client sees the connection end instead of
                // waiting.
                s.close();
            }
            catch(Exception e2){}

            EventLog.error(3, "Failed to initiate RSF protocol on" +
                        " a client socket\n\n" + Log.stackTraceText(e));
        }
    }
}
