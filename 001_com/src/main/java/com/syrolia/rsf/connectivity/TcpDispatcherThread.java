package com.syrolia.rsf.connectivity;

import com.syrolia.log.Logger;
import com.syrolia.rsf.core.LocalAddress;
import com.syrolia.rsf.core.SessionFactory;
import com.syrolia.rsf.server.logging.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Thread loop for accepting incoming network connections.
 */

public class TcpDispatcherThread extends Thread
{
    /**
     * Server socket to accept connections on.
     */

    private final ServerSocket serverSocket;

    /**
     * Session factory.
     */

    final SessionFactory factory;

    /**
     * Constructor.
     *
     * @param aFactory session factory
     * @param basePort base RSF port
     * @throws IOException if the port can not be opened
     */

    public TcpDispatcherThread(final SessionFactory aFactory, final int basePort)
        throws IOException
    {
        super("RSF-TcpDispatcher");

        setDaemon(true);

        // With basePort 0 the system picks a free port, which is why the log reads getLocalPort.
        serverSocket = new ServerSocket(basePort);
        factory = aFactory;

        InetAddress address = LocalAddress.getAddress();

        Log.write(1, "Started RSF dispatcher on " + address +
                    ":" + serverSocket.getLocalPort());
    }

    /**
     * Runs waiting and handling thread.
     */

    public void run()
    {
        while(!isInterrupted())
        {
            try
            {
                // Handshaking runs in its own thread so accept() is called again quickly.
                Socket socket = serverSocket.accept();
                ConnectionInitializerThread clh =
                    new ConnectionInitializerThread(this, socket);

                clh.start();
            }
            catch(Throwable e)
            {
                // Throwable is caught so no error ends the loop. Each failure is followed by a 10
                // second pause.
                Log.write(3, "Failed to create local TCP/IP" +
                           " connection endpoint\n\n" + Logger.getStackTrace(e));

                // If error comes repeatedly throttle a bit to recover mess

                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e2){ Thread.currentThread().interrupt(); }
            }

            // Sleep a little so that the connection initializer threads
            // won't starve.

            try
            {
                // Limits accepting to about ten connections per second, plus the time each accept
                // takes.
                Thread.sleep(100);
            }
            catch (InterruptedException e2){ Thread.currentThread().interrupt(); }  
        }

        Log.write(3, "TCP/IP dispatcher interrupted, shutting it down");
    }
}
