package com.syrolia.rpm.model;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Server host data: an address and a port. Default port is 80.
 */
public final class ServerAddress {
    private String host;
    /**
     * Stays 80 unless setPort gets a non-empty string.
     */
    private int port = 80;

    /**
     * Constructs a server host with the address set to host.
     * @param host The server address.
     */
    public ServerAddress(String host) {
        this.host = host;
    }

    /**
     * Sets the port.
     * @param port A number in string format;
     * if the string is empty, the previous port is unchanged.
     */
    public final void setPort(String port) {
        // A null argument throws, and text that is not a number throws NumberFormatException.
        if (port.length() > 0) {
            this.port = Integer.parseInt(port);
        }
    }

    /**
     * Returns the server address.
     */
    public final String getHost() {
        return host;
    }

    /**
     * Returns a string representation of the server port.
     */
    public final String getPortString() {
        return String.valueOf(port);
    }

    @Override
    public final boolean equals(Object o) {
        // Equal when host and port both match; a null host throws here and in hashCode.
        return o instanceof ServerAddress
            ? ((ServerAddress)o).host.equals(host) && String.valueOf(((ServerAddress)o).port).equals(String.valueOf(port))
            : super.equals(o);
    }

    @Override
    public final int hashCode() {
        return host.hashCode() + port;
    }

    /**
     * Returns the server address and port as a string like "0.0.0.0:80".
     */
    @Override
    public final String toString() {
        return host + ":" + port;
    }

    public final SocketAddress toSocketAddress() {
        return new InetSocketAddress(host, port);
    }
}
