/*
 * Renders one video frame into the recorder's graphics on each timer tick and writes it. In
 * non-raw mode it paints the content view through the transform RecordAction set up. In raw mode
 * it stretches the screen image, plus the overlay unless that is hidden, to the recorder size.
 */
package com.syrolia.rpm.ui;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.syrolia.rpm.model.SystemUtil;
import com.syrolia.rpm.ui.style.Overlay;

/**
 * Captured frame timer listener.
 *
 */
final class FrameTimerListener implements ActionListener {
    
    private RecordAction action;
    
    FrameTimerListener(RecordAction action) {
        this.action = action;
    }
    
    public final void actionPerformed(ActionEvent e) {
        Graphics2D g = this.action.recorder.getGraphics();
        
        if (!SystemUtil.isRawCapture()) {
            this.action.frame.contentPanel.getView().paint(g);
        } else {
            int width = this.action.recorder.getSize().width;
            int height = this.action.recorder.getSize().height;
            g.drawImage(this.action.frame.screen.getImage(), 0, 0, width, height, null);
            
            if (!this.action.frame.screen.getDisplay().isOverlayHidden()) {
                g.drawImage(Overlay.IMAGE, 0, 0, width, height, null);
            }
        } 
        
        // Written after all drawing, so each frame holds this tick's content.
        this.action.recorder.writeFrame();
    }
}
