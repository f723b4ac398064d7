package com.syrolia.rsf.connectivity;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.ProtocolFactory;
import com.syrolia.rsf.core.ProtocolHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connection endpoint for TCP/IP socket connections.
 * <p>Instances of this class are created whenever a new TCP/IP client connects
 * to the dispatching ServerSocket maintained in the TcpDispatcherThread thread.
 */
public final class TcpSession implements EventHandler {
    private final Socket socket;
    private final Connection session;
    private final ProtocolHandler channel;

    /**
     * Constructs a new instance of the TcpSession class.
     * @param factory the protocol to use for the connection
     * @param socket the TCP/IP client socket to communicate through
     * @see ProtocolHandler
     */
    public TcpSession(
        ProtocolFactory factory,
        Socket socket
    ) throws IOException {
        this.socket = socket;
        // Reads block for at most 30 seconds, after which they throw SocketTimeoutException.
        this.socket.setSoTimeout(30000);
        // On close, the socket waits up to 1 second for unsent data before it resets the
        // connection.
        this.socket.setSoLinger(true, 1);
        this.channel = factory.create(false, this);
        this.session = new Connection(socket.getInputStream(), socket.getOutputStream(), this.channel);
        this.session.start();
        InetAddress inetaddress = socket.getInetAddress();
        // The address is null only if the socket is not connected.
        if (inetaddress != null) {
            this.session.setName(inetaddress.getHostAddress());
        }
    }

    /**
     * Invoked when an event has occured in the connection this object is
     * monitoring.
     * <p>This implementation listens for the close event (type 4)
     * and causes the connection to disconnect itself. 
     * @param event the Event object describing the occured event
     */
    public final void handle(Event event) {
        if (event.type == 4) {
            if (this.session.isRunning()) {
                this.session.disconnect();
            }
            try {
                // Sends FIN before close, so the peer sees an orderly end of stream.
                socket.shutdownOutput();
            } catch (IOException ioex) {
                // who cares
            }
            try {
                socket.close();
            } catch (Exception ex) {
                // ignored when closing
            }
        }
    }
}
