package com.syrolia.rsf.connectivity;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolFactory;
import com.syrolia.rsf.core.ProtocolHandler;

/**
 * Connection endpoint for Win32 Named Pipe-based connections.
 * <p>Instances of this class are constructed in PipeDispatcherThread
 * whenever a new pipe instance is connected.
 */
public final class PipeSession implements EventHandler {
    private PipeEndpoint pipe;
    private Connection session;
    private ProtocolHandler channel;


    /**
     * Constructs a new instance of the PipeSession class.
     * @param factory the protocol to use for the connection
     * @param pipehandle a Win32 pipe handle to use for communication
     * @see ProtocolHandler
     */
    public PipeSession(ProtocolFactory factory, int pipehandle) {
        super();
        // The endpoint duplicates the handle, and both handles are closed only on the close event.
        this.pipe = new PipeEndpoint(pipehandle);
        this.channel = factory.create(false, this);
        this.session = new Connection(pipe.getInput(), pipe.getOutput(), channel);
        this.session.start();
        this.session.setName("Pipe");
    }

    /**
     * Invoked when an event has occured in the connection this object is
     * monitoring.
     * <p>This implementation listens for the close event (type 4),
     * disconnects the connection if it is still running and closes the
     * pipe handles.
     * @param event the Event object describing the occured event
     */
    public final void handle(Event event) {
        if (event.type == 4) {
            if (this.session.isRunning()) {
                this.session.disconnect();
            }
            // Handles are closed after disconnect, so the session never writes to a closed handle.
            this.pipe.closeHandles();
        }
    }
}
