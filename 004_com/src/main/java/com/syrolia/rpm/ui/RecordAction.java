/*
 * Starts and stops video capture of the device screen from one action, using the recorder's own
 * recording state to choose. Starting records to a file that FileUtil.uniqueFile picks in the
 * video folder from the device name plus .avi. It also runs two timers: an Animator for the
 * recording-time display and a Swing Timer whose RecordFrameListener writes one frame per tick.
 * Stopping halts both timers and the recorder and closes any capture session, then updateAction
 * syncs the label, the icon and the pause action.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.CaptureSession;
import com.syrolia.rpm.model.FileUtil;
import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Settings;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.VideoRecorder;
import com.syrolia.rpm.ui.style.Marker;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import org.jdesktop.animation.timing.Animator;

public final class RecordAction extends AbstractAction {
    final MainWindow window;
  
    Date startTime = new Date();	
    DateFormat timeFormat = new SimpleDateFormat("mm:ss");     
    
    private Animator task;
    private Timer frameTimer;
    private CaptureSession session;
    
    protected VideoRecorder capture;

    RecordAction(MainWindow window) {
		super(Messages.get("menu.tools.start"));
        this.window = window;
		putValue("IMAGE", Images.get("action_record_start.png"));
	}

    /**
     * Passes the current screen image, with the given size and quality, to the capture session. It
     * does nothing when no session is open.
     */
    public final void addFrame(int width, int height, Marker quality) {
        if (this.session != null) {
            session.addFrame(width, height, quality, this.window.screenView.getImage());
        }
    }

    /**
     * Pausing stops the frame timer so no frames are written, and restart resumes it after a fresh
     * 66 ms delay.
     */
    public final void setPaused(boolean paused) {
        this.capture.setPaused(paused);
        if (paused)
            this.frameTimer.stop();
        else
            this.frameTimer.restart();

        if (this.session != null)
            session.setPaused(paused);
    }

    public final void actionPerformed(ActionEvent ev) {
		this.capture = Platform.getVideoRecorder();

		if (this.capture.isRecording()) {
            stop();
            return;

		} else {
            File file = new File(Settings.getVideoFolder());
            file = FileUtil.uniqueFile(file,
                         this.window.controller.getDevice().getName() + ".avi");

            try {
                this.capture = Platform.getVideoRecorder();
                // The recorder is sized to the device screen, and RecordFrameListener scales each
                // screen image to that size.
                this.capture.start(file, this.window.screenView.getScreen().getSize());

                Graphics2D graphics = this.capture.getGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                
                this.window.statusBar.getTextField().showMessage(
                       MessageFormat.format(
                                    Messages.get("capture.video.status"),
                                    file.toString()), true);

                // Runs the time updater.
                this.task = new Animator(Animator.INFINITE);
                // The first time update comes 1000 ms after start, and later timing events come
                // about every 5000 ms.
                this.task.setStartDelay(1000);
                this.task.setResolution(5000);
                this.task.addTarget(new RecordingTimeUpdater(this));
                this.task.start();

                // about 15 frames per second
                this.frameTimer = new Timer(66, new RecordFrameListener(this));
                this.frameTimer.start();
                
            } catch (Exception ex) {
                // A failure prints the stack trace and shows the exception message in an error
                // dialog. updateAction still runs, so the label matches the recorder's state.
                ex.printStackTrace();

                this.window.showError(Messages.get("video.error.title"),
                                MessageFormat.format(
                                    Messages.get("video.error.win"),
                                    ex.getMessage()));
            }
        }
        
        updateAction();
	}

    /**
     * When the recorder is not recording, only the label and icon are refreshed, so a second stop
     * call changes nothing more.
     */
    public final void stop() {
        this.capture = Platform.getVideoRecorder();
        if (this.capture.isRecording()) {
            this.task.stop();
            this.frameTimer.stop();
            this.capture.stop();
            
            if (session != null) {
                session.close();
                session = null;
            }
            
            this.window.statusBar.getTextField().showMessage(Messages.get("capture.video.complete"),
                                  true);
        }

        updateAction();
    }

    /**
     * Disables the pause action whenever recording is not running. Through PauseAction.setEnabled,
     * this also clears any pending pause.
     */
    private void updateAction() {
        putValue(NAME,
            Messages.get(capture.isRecording() ? "menu.tools.stop" : "menu.tools.start"));
        putValue("IMAGE",
                Images.get(capture.isRecording() ? "action_record_stop.png" : "action_record_start.png"));
        this.window.pauseAction.setEnabled(capture.isRecording());
    }

}
