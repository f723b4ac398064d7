/*
 * Forwards key events from the events service to the session's current state, but only while
 * session input is enabled; otherwise they are dropped. onStop only logs.
 */
package com.syrolia.rpm.model;

import com.syrolia.log.Log;
import com.syrolia.rpm.events.EventListener;

final class KeyEventListener implements EventListener {
    private Session session;

    KeyEventListener(Session session) {
        this.session = session;
    }

    public final void onStop() {
        Log.severe("Unable to access the Events service. Key events won't be received from device.");
    }

    public final void onEvent(int channel, int code, int value) {
        if (session.inputEnabled) {
            session.state.onInput(channel, code, value);
        }
    }

    public final void onEventExtended(int channel, int code, int type, int value) {
        if (session.inputEnabled) {
            // The extended form passes type in place of code, and code is not used.
            session.state.onInputRelease(channel, type, value);
        }
    }
}
