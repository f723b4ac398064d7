package com.syrolia.rpm.events;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.EventHandler;
import com.syrolia.rsf.core.Event;

/**
 * ServiceClient handler for the events service.
 * Opens a connection between the protocol handler and the service once it is
 * established, and notifies the listener when it closes.
 */
final class EventsMessageHandler implements EventHandler {
    private EventsService owner;

    /**
     * Reads and sets fields on the owner directly, so it must stay in the same package as
     * EventsService.
     */
    EventsMessageHandler(EventsService owner) {
        this.owner = owner;
    }

    public void handle(Event aEvent) {
        switch (aEvent.type) {
            // Type 3 wires the client's streams to the protocol and starts reading; until then
            // stop() sees a null connection.
            case 3: {
                owner.connection = new Connection(owner.clientService.getInputStream(),
                                                   owner.clientService.getOutputStream(),
                                                   owner.protocol);
                owner.connection.start();
                break;
            }
            case 5: {
                // Type 5 only notifies the listener; the connection and client are not closed
                // here.
                owner.listener.onStop();
                break;
            }
        }
        
    }
}
