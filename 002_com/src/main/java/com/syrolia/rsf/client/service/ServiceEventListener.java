package com.syrolia.rsf.client.service;

import com.syrolia.rsf.core.Event;

/**
 * Passes protocol events on to the client's dispatcher and closes the client
 * when the closed event (type 4) is received.
 *
 */
final class ServiceEventListener {
    /**
     * Events go to the client's dispatcher. Event 4 also closes the client after it has been
     * fired.
     */
    final ServiceClient client;

    ServiceEventListener(ServiceClient client) {
        this.client = client;
    }

    public final void onEvent(Event event) {
        this.client.dispatcher.fireEvent(event);

        if (event.type == 4) {
            this.client.close();
        }
    }
}
