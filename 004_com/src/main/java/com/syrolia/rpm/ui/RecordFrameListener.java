/*
 * Runs on each frame-timer tick. It draws the current screen image into the recorder's graphics,
 * scaled to the recorder's size, and writes the result as one video frame.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.ui.style.ScreenOverlay;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordFrameListener implements ActionListener {
    private RecordAction action;

    RecordFrameListener(RecordAction action) {
        this.action = action;
    }

    public final void actionPerformed(ActionEvent ev) {
        Graphics2D graphics = this.action.capture.getGraphics();
        int width = this.action.capture.getSize().width;
        int height = this.action.capture.getSize().height;

        graphics.drawImage(
            this.action.window.screenView.getImage(),
            0, 0, width, height,
            null);

        // While the screen is inactive, the overlay image covers the whole frame on top of the
        // screen image, so the recording shows the same overlay.
        if (!this.action.window.screenView.getScreen().isActive())
            graphics.drawImage(
                            ScreenOverlay.image,
                            0, 0, width, height,
                            null);

        this.action.capture.writeFrame();
    }
}
