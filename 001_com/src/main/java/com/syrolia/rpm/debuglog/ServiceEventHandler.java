package com.syrolia.rpm.debuglog;

import com.syrolia.rsf.core.Connection;
import com.syrolia.rsf.core.Event;
import com.syrolia.rsf.core.EventHandler;

/**
 * Service event listener that opens the protocol session once the
 * service is found, and reacts to disconnects and lookup failures.
 */
final class ServiceEventHandler implements EventHandler {

    /**
     * Log instance that receives service callbacks.
     */
    private DebugLog owner;

    /**
     * Constructs a new Service event adapter and sets the
     * parent DebugLog instance.
     */
    ServiceEventHandler(DebugLog owner) {
        this.owner = owner;
    }

    /**
     * Callback that is invoked for service events; opens the protocol
     * session, closes the window or reports a missing service.
     */
    @Override
    public void handle(Event event) {

        // Event types other than 3, 4 and 5 are ignored.
        switch (event.type) {
            case 3:
                //open the protocol session to the service
                owner.session = new Connection(owner.service.getInputStream(),
                        owner.service.getOutputStream(),
                        owner.protocol);
                owner.session.start();
                break;

            case 4:
                // When the service disconnects, the log window is closed.
                owner.listener.close();
                break;

            case 5:
                //service instance could not be found
                owner.listener.showServiceNotFound();
                break;
        }
    }
}
