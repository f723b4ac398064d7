package com.syrolia.rsf.core;

/**
 * An event with a type, a message and optional data.
 * 
 */
public final class Event {
    
    // Event type
    public int type = 0;
    
    // Event message
    public String message = "";
    
    // Data
    public Object data;

    /**
     * Constructs an event with a type.
     *
     * @param type Type of event.
     */
    public Event(int type) {
        // message stays empty and data null unless set after construction; EventDispatcher.close
        // queues a type 4 event as its last.
        this.type = type;
    }

    /**
     * Constructs an event with a type and a data object.
     *
     * @param type Type of event.
     * @param data Event data.
     */
    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
