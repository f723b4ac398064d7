/*
 * Animation timing callback that refreshes the recording chronometer on each tick; the begin, end
 * and repeat callbacks are empty.
 */
package com.syrolia.rpm.ui;

import java.text.MessageFormat;

import com.syrolia.rpm.model.Messages;

import org.jdesktop.animation.timing.TimingTarget;

/**
 * Updates the capture time display while a video is being recorded.
 */
final class CaptureTimeListener implements TimingTarget {

	private VideoRecordAction context;

	CaptureTimeListener(VideoRecordAction context) {
		this.context = context;
	}

	public final void begin() {
	}

	public final void end() {
	}

	public final void repeat() {
	}

	public final void timingEvent(float rate) {
		// chronometer text update
		context.startTime.setTime(context.videoWriter.getTime());
		String time = MessageFormat.format(Messages.getString("capture.video.time"),
				context.elapsedFormat.format(context.startTime));
		context.window.mainPanel.getStatusBar().setStatusAlert(time, false);
	}
}
