/*
 * Draws one video frame on each timer tick. The style's default image is scaled onto the
 * recorder's whole surface, the overlay is drawn on top unless the panel hides it, and the
 * recorder is then refreshed. It reads the recorder and the window through the VideoRecordAction
 * it was given.
 */
package com.syrolia.rpm.ui;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.syrolia.rpm.ui.style.FramedImageView;

final class VideoFrameListener implements ActionListener {
	private VideoRecordAction action;
	VideoFrameListener(VideoRecordAction action) {
		this.action = action;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Draw screen image and the overlay image if necessary.
		Graphics2D g1 = action.videoWriter.getSurface();
		int imgWid = action.videoWriter.getSize().width;
		int imgHgt = action.videoWriter.getSize().height;
		// Scaling to the recorder's size makes each frame fill the surface that start() created.
		g1.drawImage(action.window.styleManager.getDefaultImage(), 0, 0, imgWid, imgHgt, null);
		if (!action.window.styleManager.getDefaultPanel().isOverlayHidden()) {
			g1.drawImage(FramedImageView.overlayImage, 0, 0,
										   imgWid, imgHgt, null);
		}
		// refresh is called only after both images are drawn.
		action.videoWriter.refresh();
	}
}
