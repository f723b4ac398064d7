package com.syrolia.rsf.core;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Interface for a generic protocol handler. The protocol handler is invoked
 * upon connection, disconnection, and receipt of protocol data.
 * 
 */
public interface ProtocolHandler {

    /**
     * Sets the connection object for the protocol instance to use. Is called
     * by a <code>Connection</code> instance to attach itself to the protocol
     * instance.
     * 
     * @param conn
     *            Connection to use.
     */
    void setConnection(Connection conn);

    /**
     * Invoked when a connection is started.
     */
    void onConnect();

    /**
     * Invoked when a connection is to be disconnected.
     */
    void onDisconnect();

    /**
     * Processes incoming data from the connection.
     * 
     * @param in
     *            Input data stream.
     * @throws IOException
     *             If a read error occurs.
     */
    void receive(DataInputStream in) throws IOException;
}
