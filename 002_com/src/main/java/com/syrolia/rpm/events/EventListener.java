/*
 * Receives decoded value events, coordinate events and the service-stop notification.
 */
package com.syrolia.rpm.events;

/**
 * Events listener.
 */
public interface EventListener {
    void onEvent(int type, int index, int value);
    void onEventExtended(int type, int index, int x, int y);
    void onStop();
}
