package com.syrolia.rpm.screenaccess.protocol;

import java.awt.Dimension;
import java.util.Map;

/**
 * Receives what the phone's ScreenAccess service sends: the screens at open
 * and the compressed frames.
 */
public interface ScreenCallback {
    void onFrame(int index, Dimension size, int depth, int len, byte[] data, int flags);

    void onOpen(int count, int w, int h, int fps, Map<Integer, String> props);
}
