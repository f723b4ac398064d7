package com.syrolia.rsf.connectivity;

import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.core.SessionEndpoint;
import com.syrolia.rsf.core.SessionFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Class for handling TCP/IP connections.
 */

public final class TcpConnection implements ConnectionListener
{
    /**
     * The socket.
     */

    private final Socket socket;

    /**
     * Protocol session being used for performing the commands.
     */

    private final ProtocolSession protocol;

    /**
     * Session endpoint corresponding to the protocol session.
     */

    private final SessionEndpoint endpoint;

    /**
     * Constructor.
     *
     * @param aFactory session factory
     * @param aSocket Accepted socket on which to listen for commands
     *
     * @throws IOException on IO failure
     */

    public TcpConnection(final SessionFactory aFactory,
                         final Socket aSocket)
        throws IOException
    {
        socket = aSocket;
        // A blocking read fails with a timeout after 30 seconds without data.
        socket.setSoTimeout(30000);
        // close() waits up to 1 second for unsent data to go out.
        socket.setSoLinger(true, 1);

        // The endpoint must exist before the session that is built on it.
        endpoint = aFactory.createEndpoint(false, this);
        protocol = new ProtocolSession(socket.getInputStream(),
                                          socket.getOutputStream(), endpoint);

        protocol.start();

        InetAddress inetaddress = socket.getInetAddress();

        // getInetAddress returns null for an unconnected socket, and the peer name is then left
        // unset.
        if (inetaddress != null)
        {
            protocol.setPeerName(inetaddress.getHostAddress());
        }
    }

    /**
     * Closes connection to some of the the connection contexts.
     *
     * @param e event information
     */

    public final void onEvent(final ConnectionEvent e)
    {
        if(e.type == 4)
        {
            if(protocol.isOpen())
            {
                protocol.close();
            }

            try
            {
                // Sends end-of-stream to the peer after any pending data, before the socket is
                // closed.
                socket.shutdownOutput();
            }
            catch(IOException ex){}

            try
            {
                socket.close();
            }
            catch (final Exception ex)
            {
            }
        }
    }
}
