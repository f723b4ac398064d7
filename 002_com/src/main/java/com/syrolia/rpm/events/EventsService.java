/*
 * Connects a remote service named Events to an EventListener. The constructor builds an
 * EventsProtocol whose callbacks reach the listener. start configures and connects a
 * ServiceClient, and that client's handler later builds the Connection that runs the protocol over
 * the client's streams. stop tears down whichever of these exists.
 */
package com.syrolia.rpm.events;

import com.syrolia.rpm.events.protocol.EventsProtocol;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.service.ServiceClient;
import com.syrolia.rsf.client.service.ServiceConfig;
import com.syrolia.rsf.core.Connection;

import java.io.IOException;

/**
 * Events service bridge. Connects to the "Events" service and forwards
 * the received events to an EventListener.
 */
public final class EventsService {
    EventsProtocol protocol;
    ServiceClient clientService;
    EventListener  listener;

    Connection connection;
    private ServiceConfig serviceDescriptor;


    public EventsService(EventListener listener) {
        this.listener = listener;
        // The forwarder holds this service rather than the listener, so protocol callbacks reach
        // whatever the listener field holds at call time.
        this.protocol = new EventsProtocol(new EventsListenerForwarder(this));
    }

    public void start(ConnectionParams aConnection, int aDeviceId) throws IOException {
        serviceDescriptor = new ServiceConfig(aConnection);
        serviceDescriptor.deviceId = aDeviceId;
        serviceDescriptor.name = "Events";

        clientService = new ServiceClient();
        clientService.addListener(new EventsMessageHandler(this));
        clientService.connect(serviceDescriptor);
    }

    /**
     * Can be called before start; the null checks skip parts not yet created.
     */
    public void stop() {
        if (connection != null) {
            connection.disconnect();
        }
        if (clientService != null) {
            clientService.close();
        }
    }
}
