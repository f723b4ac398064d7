/*
 * Passes protocol callbacks on, with their arguments unchanged, to the listener of the
 * EventsService given at construction; the listener field is read again on every call.
 */
package com.syrolia.rpm.events;

import com.syrolia.rpm.events.protocol.ProtocolListener;

/**
 * Events protocol listener forwarder.
 */
final class EventsListenerForwarder implements ProtocolListener {
    private EventsService service;

    EventsListenerForwarder(EventsService service) {
        this.service = service;
    }

    public void onEvent(int type, int index, int value) {
        service.listener.onEvent(type, index, value);
    }

    public void onEventExtended(int type, int index, int x, int y) {
        service.listener.onEventExtended(type, index, x, y);
    }

}
