package com.syrolia.rpm.model;

import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.RegistryStore;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;

/**
 * Listens for registry events from the server.
 */
final class MessageListener implements EventHandler {

    private Session session;

    MessageListener(Session session) {
        this.session = session;
    }

    /**
     * Called for every received registry event.
     * @param e The event.
     */
    public final void handle(Event e) {
        // Types 2 and 4, like unknown types, are ignored on purpose.
        switch (e.type) {
        case 1:
            session.state.onEnter();
            break;

        case 2:
        case 4:
            break;

        case 6: {
            RegistryStore registry = session.registry.getStore();
            // The event data must be an Integer device id; any other type throws
            // ClassCastException.
            Device device = registry.getDevice((Integer) e.data);
            // A null session state or an unknown device id throws a NullPointerException.
            session.state.onConnect(device, registry.getProduct(device.getModelId()));
        }
        break;

        case 8: {
            RegistryStore registry = session.registry.getStore();
            Device device = registry.getDevice((Integer) e.data);
            // The registry replaces a device on each update (a service announced after the open
            // one, say), so the device kept for the open session follows it.
            if (session.getServer() != null && session.getServer().getUniqueId().equals(device.getUniqueId())) {
                session.setRegistries(device, registry.getProduct(device.getModelId()));
            }
            session.state.onUpdate(device, registry.getProduct(device.getModelId()));
        }
        break;

        default:
            break;
        }
    }
}
