/*
 * Receives value events and coordinate events decoded by the events protocol.
 */
package com.syrolia.rpm.events.protocol;

public interface ProtocolListener {
    void onEvent(int type, int index, int value);
    void onEventExtended(int type, int index, int x, int y);
}
