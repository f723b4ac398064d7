/*
 * Callback that EventDispatcher invokes on its own thread for each dispatched event.
 */
package com.syrolia.rsf.core;

public interface EventHandler {
    void handle(Event event);
}
