package com.syrolia.rsf.client.service;

import com.syrolia.rsf.client.NetworkClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ServiceClient extends NetworkClient {
    private final ServiceProtocol protocol;
    private final ChannelInputStream inputStream;
    private final ChannelOutputStream outputStream;

    public ServiceClient() {
        this.dispatcher.setOwnerName("ServiceClient");
        
        // Create the protocol and all the supporting classes.
        this.protocol = new ServiceProtocol(new ServiceEventListener(this));
        
        // Remaining supporting classes.
        this.inputStream = new ChannelInputStream(this.protocol);
        // 8176 is passed as the block size, but ChannelOutputStream ignores the argument and
        // always allocates 8176 bytes.
        this.outputStream = new ChannelOutputStream(this.protocol, 8176);
    }
    
    @Override
    public final void close() {
        // The network client is closed first, and then both streams are marked closed, so later
        // stream calls throw EOFException.
        super.close();

        this.inputStream.close();
        this.outputStream.close();
    }
    
    public final void connect(ServiceConfig cfg) throws IOException {
        // The dispatcher owner name is updated with the service name, for example "ServiceClient-"
        // plus cfg.name.
        this.dispatcher.setOwnerName("ServiceClient-" + cfg.name);
        // The config must be set before connecting, because the states read the device id, name and
        // credentials from it.
        this.protocol.setConfig(cfg);
        
        super.connect(cfg.client, this.protocol);
    }
    
    public final InputStream getInputStream() {
        return this.inputStream;
    }
    
    public final OutputStream getOutputStream() {
        return this.outputStream;
    }
}
