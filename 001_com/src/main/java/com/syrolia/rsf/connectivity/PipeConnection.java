package com.syrolia.rsf.connectivity;

import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.core.SessionEndpoint;
import com.syrolia.rsf.core.SessionFactory;

/**
 * Class for handling win32 pipe connections.
 */

public final class PipeConnection implements ConnectionListener
{
    /**
     * The pipe.
     */

    private PipeHandle pipe;

    /**
     * The protocol session.
     */

    private ProtocolSession protocol;

    /**
     * The endpoint for the session.
     */

    private SessionEndpoint endpoint;

    /**
     * Constructor.
     *
     * @param aFactory session factory
     * @param aPipe pipe object to use
     */

    public PipeConnection(final SessionFactory aFactory,
                          final int aPipe)
    {
        pipe = new PipeHandle(aPipe);
        // false is passed here, as for TCP. Only SerialConnection passes true.
        endpoint = aFactory.createEndpoint(false, this);
        protocol = new ProtocolSession(pipe.getInputStream(),
                                          pipe.getOutputStream(), endpoint);

        protocol.start();
        // Every pipe peer gets the same name, "Pipe".
        protocol.setPeerName("Pipe");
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
            // The session is closed first, then the native handles.
            if(protocol.isOpen())
            {
                protocol.close();
            }

            // The handles are closed on every event of type 4, even if the session was already
            // closed.
            pipe.close();
        }
    }
}
