/*
 * Starts and stops video capture from the main view. Starting opens a recorder file named after
 * the device in the work folder, plus an event log with the same base name. It also starts a Swing
 * timer that draws frames through VideoFrameListener and an infinite Animator that drives
 * CaptureTimeListener. stopRecording stops both timers, stops the recorder and saves the log.
 * updateState then syncs the label, the icon and the pause action with whether the recorder is
 * recording. Each call re-fetches the recorder from Platform before checking its state.
 */
package com.syrolia.rpm.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.FileNames;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.EventLogWriter;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.Recorder;
import com.syrolia.rpm.ui.style.StyleElement;

/**
 * Action to start and stop the capture of a video sequence.
 */
public final class VideoRecordAction extends AbstractAction {
	VideoRecordAction(MainFrame window) {
		super(Messages.getString("menu.tools.start")); //$NON-NLS-1$
		this.window = window;
		putValue("IMAGE", ImageCache.getImage("action_record_start.png")); //$NON-NLS-1$
	}

	/** Adds an entry with the current screen image to the capture log, if there is one. */
	public final void logEvent(int eventType, int time, StyleElement key) {
		// Events are logged only while a capture log exists, which is from a successful start
		// until stopRecording saves it.
		if (sink != null) {
			sink.addEvent(eventType, time, key, window.styleManager.getDefaultImage());
		}
	}

	/**
	 * Pauses or resumes the capture.
	 * @param paused {@code true} to pause, {@code false} to resume.
	 */
	public final void setPaused(boolean paused) {
		// frameTimer exists only after a start, so this works only while recording, which is when
		// updateState enables the pause action.
		videoWriter.setPaused(paused);
		if (paused) {
			frameTimer.stop();
		} else {
			// restart resumes frames after the timer's initial delay.
			frameTimer.restart();
		}
		if (sink != null)
			sink.logPause(paused);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		videoWriter = Platform.getRecorder();
		if (videoWriter.isRecording()) {
			stopRecording();
			// This early return skips the updateState call below, but stopRecording calls
			// updateState itself.
			return;
		} else {
			File dest = FileNames.uniqueFile(new File(Config.getWorkFolder()),
							window.model.getClientEntries().getName() + ".avi"); //$NON-NLS-1$
			try {
				videoWriter = Platform.getRecorder();
				videoWriter.start(dest, window.styleManager.getDefaultPanel().getContentSize());
				String log = dest.getPath();
				// The log path replaces the extension after the last dot. For example,
				// C:\work\Foo.avi gives C:\work\Foo.xls.
				sink = new EventLogWriter(log.substring(0, log.lastIndexOf('.')) + ".xls");
				Graphics2D graphics = videoWriter.getSurface();
				graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				window.mainPanel.getLayeredPane().setStatusAlert(MessageFormat.format(Messages.getString("capture.video.status"), dest.toString()), true); //$NON-NLS-1$
				sequencer = new Animator(Animator.INFINITE);
				// The animator waits 1000 ms before starting and then pulses every 5000 ms until
				// it is stopped.
				sequencer.setStartDelay(1000);
				sequencer.setResolution(5000);
				sequencer.addTarget(new CaptureTimeListener(this));
				sequencer.start();
				// 66 ms between frames is about 15 frames per second.
				frameTimer = new Timer(66, new VideoFrameListener(this));
				frameTimer.start();
			} catch(Exception ex) {
				// On failure the user sees the error, and the later updateState reflects whatever
				// state the recorder reports.
				ex.printStackTrace();
				window.showMessage(Messages.getString("video.error.title"), //$NON-NLS-1$
						MessageFormat.format(Messages.getString("video.error.win"), ex.getMessage())); //$NON-NLS-1$
			}
		}
		updateState();
	}

	/**
	 * Stops the capture.
	 */
	public final void stopRecording() {
		videoWriter = Platform.getRecorder();
		// Does nothing but refresh the labels when no capture is running.
		if (videoWriter.isRecording()) {
			sequencer.stop();
			frameTimer.stop();
			videoWriter.stop();
			if (sink != null) {
				// The log is saved once and then dropped, so logEvent stops writing to it.
				sink.save();
				sink = null;
			}
			window.mainPanel.getLayeredPane().setStatusAlert(Messages.getString("capture.video.complete"), true); //$NON-NLS-1$
		}
		updateState();
	}

	private void updateState() {
		putValue(Action.NAME, Messages.getString(videoWriter.isRecording() ? "menu.tools.stop" : "menu.tools.start")); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("IMAGE", ImageCache.getImage(videoWriter.isRecording() ? "action_record_stop.png" : "action_record_start.png")); //$NON-NLS-1$ //$NON-NLS-2$
		// Pause is available only while recording, and disabling it also clears its paused look.
		window.pauseAction.setEnabled(videoWriter.isRecording());
	}

	final MainFrame window;
	Date startTime = new Date();
	/**
	 * Format for outputting elapsed capture time as minutes:seconds.
	 */
	DateFormat elapsedFormat = new SimpleDateFormat("mm:ss"); //$NON-NLS-1$
	/** Timer generating animation frames for capture at a set frame rate. */
	private Timer frameTimer;
	private Animator sequencer;
	private EventLogWriter sink;
	protected Recorder videoWriter;
}
