/*
 * Routes service-client events by type: one builds and starts the protocol session, and the others
 * pass shutdown, refusal and command notices to the owning ScreenAccess's engine. Types not listed
 * are ignored.
 */
package com.syrolia.rpm.screenaccess;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;

/**
 * Routes incoming events to appropriate handlers.
 */
final class MessageDispatcher implements EventHandler {
    private ScreenAccess owner;
    
    MessageDispatcher(ScreenAccess owner) {
        this.owner = owner;
    }
    
    public final void handle(Event event) {
        switch (event.type) {
            // Wraps the service client's streams in a Connection driving the shared
            // InstallProtocol; ScreenAccess.stop() later disconnects it.
            case 3:
                owner.session = new Connection(
                    owner.connection.getInputStream(),
                    owner.connection.getOutputStream(),
                    owner.protocol);
                owner.session.start();
                break;
            case 4:
                owner.engine.shutdown();
                break;
            case 5:
                owner.engine.refused();
                break;
            case 0x10:
                owner.engine.sendCommand((String) event.data, event.message);
                break;
        }
    }
}
