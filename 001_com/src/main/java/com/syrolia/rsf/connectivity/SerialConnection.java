package com.syrolia.rsf.connectivity;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialPortLocal;

import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.ProtocolSession;
import com.syrolia.rsf.core.SessionEndpoint;
import com.syrolia.rsf.core.SessionFactory;

import java.io.IOException;

/**
 * Class for handling SerialIO serial connections.
 */

public final class SerialConnection implements ConnectionListener
{
    /**
     * The port object.
     */

    private final SerialPortLocal port;

    /**
     * Dispatcher thread that manages these connections.
     */

    private final SerialDispatcherThread dispatcher;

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
     * @param aDispatcher dispatcher thread
     * @param aPort port object
     */

    public SerialConnection(final SessionFactory aFactory,
                            final SerialDispatcherThread aDispatcher,
                            final SerialPortLocal aPort)
    {
        dispatcher = aDispatcher;
        port = aPort;

        // 30000 ms (30 s) transmit and receive timeouts on the port itself, matching the stream's
        // receive timeout below.
        port.setTimeoutRx(30000);
        port.setTimeoutTx(30000);

        SerInputStream sipis = new SerInputStream(port);

        sipis.setNativeBlock(true);
        sipis.setRcvTimeout(30000);
        // The endpoint must exist before the session that is built on it.
        endpoint = aFactory.createEndpoint(true, this);
        protocol = new ProtocolSession(sipis, new SerOutputStream(port),
                                          endpoint);

        protocol.start();
        // Set after start(), from the device name.
        protocol.setPeerName(aPort.getDevName());
    }

    /**
     * Closes the protocol session and the port.
     */

    public final void close()
    {
        // The session and the port are closed only while the session is open, so repeated calls
        // close the port once.
        if(protocol.isOpen())
        {
            protocol.close();

            try
            {
                port.close();
            }
            catch(IOException __ex){}
        }
    }

    /**
     * Receives event information on the endpoint being attached to
     * the session.
     *
     * @param e event information
     */

    public final void onEvent(final ConnectionEvent e)
    {
        if(e.type == 4)
        {
            // Goes through the dispatcher so the connection is dropped from its map and closed
            // once, and the port is marked for closing and reopening.
            dispatcher.serialEvent(port, false);
        }
    }
}
