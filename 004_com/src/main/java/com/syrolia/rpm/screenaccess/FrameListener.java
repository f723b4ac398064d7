/*
 * Keeps the owner's per-screen Tile decoders in step with the protocol layer. A screens message
 * rebuilds the whole decoder array, and each later frame is decoded by the Tile at its index
 * before the listener is told.
 */
package com.syrolia.rpm.screenaccess;

import com.syrolia.rpm.screenaccess.image.Tile;
import com.syrolia.rpm.screenaccess.protocol.FrameHandler;

import java.awt.Dimension;
import java.util.Map;

final class FrameListener implements FrameHandler {
    private ScreenAccess owner;

    FrameListener(ScreenAccess owner) {
        this.owner = owner;
    }

    public final void frameReceived(int index, Dimension dimension, int length, int flags,
                        byte[] bytes, int x) {
        // A length of zero or less means the screen has not changed, so nothing is decoded.
        if (length >  0) {
            boolean decoded = owner.decoders[index].decode(bytes, flags, length, dimension);

            if (decoded) {
                owner.listener.frameUpdated(index, dimension, length);
            }
        } else {
            owner.listener.frameUnchanged(index, dimension);
        }
    }

    public final void screensReceived(int count, int x, int y, int flags,
                        Map<Integer, String> orientations) {
        // Earlier decoders are dropped, so a frame index at or beyond the new count fails on this
        // array.
        owner.decoders = new Tile[count];
        for (int index = 0; index < count; ++index) {
            // Only the first screen's position becomes the owner's screen origin.
            if (index == 0) {
                owner.screenX = x;
                owner.screenY = y;
            }
            owner.decoders[index] = new Tile();
        }

        owner.listener.screensChanged(count, x, y, flags, orientations);
    }
}
