package com.syrolia.rsf.core;

/**
 * A factory for protocol handlers.
 * 
 */
public interface ProtocolFactory {

    /**
     * Creates a new protocol handler bound to an event handler.
     * 
     * @param isClient Client flag
     * @param eventHandler Event handler to bind to.
     * @return Protocol handler.
     */
    public ProtocolHandler create(boolean isClient, EventHandler eventHandler);
}
