package com.syrolia.rpm.model;

import java.awt.Dimension;
import java.util.Map;

import com.syrolia.rpm.screenaccess.ScreenEngine;

/**
 * Forwards screen access callbacks to whichever state the session holds at the moment each one
 * arrives.
 */
final class ScreenAccessListener implements ScreenEngine
{
    private Session session;

    ScreenAccessListener(Session session) {
        this.session = session;
    }

    public final void refused()
    {
        // refused is delivered to the state as onStop and shutdown as onStart, not as their names
        // suggest.
        session.state.onStop();
    }

    public final void shutdown()
    {
        session.state.onStart();
    }

    public final void pushFrame(int channel, Dimension size, int format)
    {
        session.state.onFrame(channel, session.screenAccess.getScreen(channel), size);
    }

    public final void resize(int channel, Dimension size)
    {
        session.state.onFrameSize(channel, size);
    }

    public final void init(int defaultChannel, int deviceWidth, int deviceHeight, int keypadType, Map<Integer, String> keyMap)
    {
        // The keypad type is stored in the session; stopScreenAccess sets it back to
        // zero.
        session.keypadType = keypadType;
        session.state.onKeyMap(defaultChannel, keyMap);
    }

    public final void sendCommand(String command, String body)
    {
        session.state.onMessage(command, body);
    }
}
