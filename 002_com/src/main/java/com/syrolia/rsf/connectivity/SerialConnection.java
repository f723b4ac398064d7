package com.syrolia.rsf.connectivity;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialPortLocal;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolFactory;
import com.syrolia.rsf.core.ProtocolHandler;

import java.io.IOException;

/**
 * Connection endpoint for Serial port-based connections.
 */
public final class SerialConnection implements EventHandler {
    
    private final SerialPortLocal port;
    private final SerialDispatcherThread dispatcher;
    private final Connection session;
    private final ProtocolHandler channel;
    
    /**
     * Constructs a new instance of the SerialConnection class.
     * @param factory the protocol to use for the connection
     * @param dispatcher the dispatcher for this connection
     * @param port the serial port to use for communication
     */
    public SerialConnection(
        ProtocolFactory factory,
        SerialDispatcherThread dispatcher,
        SerialPortLocal port
    ) {
        super();
        this.dispatcher = dispatcher;
        this.port = port;
        // Sets the same 30-second timeouts as the sniffer, since the connection now owns the port.
        this.port.setTimeoutRx(30000);
        this.port.setTimeoutTx(30000);

        SerInputStream in = new SerInputStream(this.port);
        in.setNativeBlock(true);
        in.setRcvTimeout(30000);
        // true is passed here; the pipe and TCP sessions pass false.
        this.channel = factory.create(true, this);
        this.session = new Connection(in, new SerOutputStream(this.port), channel);
        this.session.start();
        // The name is set after start, so the session thread runs for a short time under its
        // default name.
        this.session.setName(port.getDevName());
    }
    
    /**
     * Closes the connection
     */
    public final void closeConnection() {
        // A session that has already stopped leaves the port open; the dispatcher scan closes it
        // later through the "close" name.
        if (this.session.isRunning()) {
            this.session.disconnect();
            try {
                port.close();
            } catch (IOException ex) {
                // Who cares about exceptions when trying to close a connection?
            }
        }
    }

    /**
     * Invoked when an event has occured in the connection this object is
     * monitoring.
     * <p>This implementation listens for the close event (type 4)
     * and forwards it to the underlying dispatcher class, so that ports with
     * a dropped connection are closed and removed.
     * @param event the Event object describing the occured event
     */
    public final void handle(Event event) {
        if (event.type == 4) {
            // Reports the drop to the dispatcher, which marks the port to be closed on the next
            // scan.
            this.dispatcher.serialEvent(port, false);
        }
    }
}
