/*
 * Applies protocol callbacks to the owning ScreenAccess: onOpen allocates one FrameDecoder per
 * screen and records the first screen's size, then onFrame decodes pixel data into those decoders
 * and tells the engine.
 */
package com.syrolia.rpm.screenaccess;

import com.syrolia.rpm.screenaccess.codec.FrameDecoder;
import com.syrolia.rpm.screenaccess.protocol.ScreenCallback;

import java.awt.Dimension;
import java.util.Map;

/**
 * Callback implementation for protocol events.
 */
final class ProtocolBridge implements ScreenCallback {
    private ScreenAccess screen;
    
    ProtocolBridge(ScreenAccess screen) {
        this.screen = screen;
    }
    
    /**
     * A positive depth is the pixel format code passed to FrameDecoder; zero or negative means
     * only a size change.
     */
    public final void onFrame(int index, Dimension size, int depth, int len, byte[] data, int flags) {
        if (depth > 0) {
            // Frames that arrive before onOpen, or for a screen index outside the array, are
            // dropped.
            if (screen.frames == null || index < 0 || index >= screen.frames.length) {
                return;
            }
            if (screen.frames[index].decode(data, len, depth, size)) {
                screen.engine.pushFrame(index, size, depth);
            }
        } else {
            screen.engine.resize(index, size);
        }
    }
    
    public final void onOpen(int count, int w, int h, int fps, Map<Integer, String> props) {
        screen.frames = new FrameDecoder[count];
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                screen.width = w;
                screen.height = h;
            }
            screen.frames[i] = new FrameDecoder();
        }
        screen.engine.init(count, w, h, fps, props);
    }
}
