package com.syrolia.rpm.ui;

import java.text.MessageFormat;

import com.syrolia.rpm.model.Messages;

import media.video.capture.encoder.ProgressListener;

/**
 * Updates the capture time display while a video is being recorded.
 */
final class CaptureTimeListener implements ProgressListener {

	private VideoRecordAction context;

	CaptureTimeListener(VideoRecordAction context) {
		this.context = context;
	}

	public final void onStart() {
	}

	public final void onFinish() {
	}

	public final void onProgress(float rate) {
		// chronometer text update
		context.startTime.setTime(context.videoWriter.getDuration());
		String time = MessageFormat.format(Messages.getString("capture.video.time"),
				context.elapsedFormat.format(context.startTime));
		context.window.mainPanel.getStatusBar().setMessage(time, false);
	}
}
