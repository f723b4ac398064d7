package com.syrolia.rsf.core;

import com.syrolia.log.Log;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Protocol for use with <code>Connection</code> instances.
 * 
 */
public abstract class Protocol implements ProtocolHandler {

    // Access to connection object
    public Connection connection;

    // Initial protocol state
    protected ProtocolState state = new ProtocolState();

    /**
     * Sets the connection object for the protocol instance to use. Is called
     * by a <code>Connection</code> instance to attach itself to the protocol
     * instance.
     * 
     * @param conn
     *            Connection to use.
     */
    public final void setConnection(Connection conn) {
        // Called from the Connection constructor, before its streams and threads exist.
        connection = conn;
    }

    /**
     * Returns message read from the input stream. Must always be defined to
     * read exactly one message at a time.
     * 
     * @param in
     *            Input to read the message from.
     * @return One complete message.
     */
    public abstract Message readMessage(DataInputStream in) throws IOException;

    /**
     * Changes the current state of the protocol to <code>newState</code> if
     * it is of a different class than the current state.
     * 
     * @param newState
     *            New state.
     * @param message
     *            Message to pass to the new state
     */
    public final synchronized void changeState(ProtocolState newState, Message message) {
        // Classes are compared, not instances, so switching to another state of the same class
        // does nothing and onEnter does not run again.
        if (state.getClass() != newState.getClass()) {
            // The old state exits before the switch, so its timers are cancelled before the new
            // state starts its own.
            state.onExit();
            state = newState;
            Log.info(Log.simpleClassName(state));

            try {
                state.onEnter(message);
            } catch (Exception exc) {
                Log.severeWithCause("Unable to enter new state", exc);
                onDisconnect();
            }
        }
    }

    /**
     * Returns the current state of the protocol.
     * 
     * @return State.
     */
    public final ProtocolState getState() {
        return state;
    }

    /**
     * Reads one message and passes it to the current state.
     * 
     * @param in
     *            Input data stream.
     * @throws IOException
     *             If a read error occurs.
     */
    public final void receive(DataInputStream in) throws IOException {
        // The message goes to whichever state is current when the read completes.
        Message msg = readMessage(in);
        state.onMessage(msg);
    }
}
