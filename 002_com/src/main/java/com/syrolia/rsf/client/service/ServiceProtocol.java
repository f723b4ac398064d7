/*
 * Drives the service connection through a chain of states and also serves as the DataChannel
 * behind the client's streams. onConnect enters the ready state; the ready, connected,
 * channel-opening and channel-open states then advance on incoming messages, and onDisconnect
 * enters the closed state. readMessage decodes frames through a registry of seven message types.
 * read and write work only while the channel-open state is current.
 */
package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;
import com.syrolia.rsf.serial.CommandRegistry;
import com.syrolia.rsf.serial.ConnectAckMessage;
import com.syrolia.rsf.serial.DisconnectMessage;
import com.syrolia.rsf.serial.ErrorMessage;
import com.syrolia.rsf.serial.HeartbeatMessage;
import com.syrolia.rsf.serial.InfoCommand;
import com.syrolia.rsf.serial.KeyValueResponse;
import com.syrolia.rsf.serial.ReadyMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Defines the protocol implementation for RSF services.
 *
 */
final class ServiceProtocol extends Protocol implements DataChannel {
    private final CommandRegistry messages = new CommandRegistry();
    final ServiceEventListener listener;
    ServiceConfig config;
    /**
     * Set from the ConnectAckMessage in the opening state and cleared to 0 when a disconnect
     * arrives there.
     */
    int channelId;

    ServiceProtocol(ServiceEventListener listener) {
        this.listener = listener;
        this.messages.register(new InfoCommand());
        this.messages.register(new ConnectAckMessage());
        this.messages.register(new DisconnectMessage());
        this.messages.register(new HeartbeatMessage());
        this.messages.register(new ReadyMessage());
        this.messages.register(new ErrorMessage());
        this.messages.register(new KeyValueResponse());
    }

    final void setConfig(ServiceConfig config) {
        this.config = config;
    }

    public final byte[] read() throws IOException {
        if (this.state instanceof ServiceProtocol$ChannelOpenState) {
            try {
                // Blocks until the open state queues an InfoCommand; an interrupt while waiting
                // becomes InterruptedIOException so stream callers see an IOException.
                return ((InfoCommand) this.connection.takeReceived()).getData();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        } else {
            throw new IOException("End-to-end data channel not open");
        }
    }

    public final void write(byte[] data, int length) throws IOException {
        if (this.state instanceof ServiceProtocol$ChannelOpenState) {
            InfoCommand command = new InfoCommand();
            command.setChannelId(this.channelId);
            // The length lets ChannelOutputStream pass its full array with only the filled count,
            // as flush does.
            command.setData(data, length);
            this.connection.send(command);
        } else {
            throw new IOException("End-to-end data channel not open");
        }
    }

    @Override
    public final Message readMessage(DataInputStream in) throws IOException {
        return this.messages.read(in);
    }

    public final void onConnect() {
        this.changeState(new ServiceProtocol$ReadyState(this), null);
    }

    public final void onDisconnect() {
        this.changeState(new ServiceProtocol$ClosedState(this), null);
    }
}
