/*
 * Callbacks into the host: ProtocolBridge reports frames, sizes and session setup, and
 * MessageDispatcher reports shutdown, refusal and commands.
 */
package com.syrolia.rpm.screenaccess;

import java.awt.Dimension;
import java.util.Map;

/**
 * Interface for receiving screen data from the server.
 */
public interface ScreenEngine {
    void pushFrame(int index, Dimension size, int format);
    void resize(int index, Dimension size);
    void init(int count, int width, int height, int fps, Map<Integer, String> settings);
    void refused();
    void shutdown();
    void sendCommand(String type, String data);
}
