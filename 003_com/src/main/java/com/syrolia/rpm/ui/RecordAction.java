/*
 * Starts and stops a video capture of the device screen together with an event log.
 * actionPerformed toggles on the recorder's isRecording state. Starting opens a new .avi in the
 * output directory, prepares the recorder graphics, creates an .xls EventLogWriter beside it, and
 * starts a tick animator and a frame timer. Stopping halts both timers and the recorder, then
 * saves and drops the log. updateState refreshes the name, icon and pause action after each
 * toggle.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.EventLogWriter;
import com.syrolia.rpm.model.FileUtil;
import com.syrolia.rpm.model.Icons;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.SystemUtil;
import com.syrolia.rpm.ui.style.OverlayEvent;
import com.syrolia.rpm.video.MessageDisplay;
import com.syrolia.rpm.video.Recorder;

import org.jdesktop.animation.timing.Animator;

import java.awt.Dimension;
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

/**
 * Record/stop action.
 *
 */
public final class RecordAction extends AbstractAction {
    
    final MainFrame frame;
    protected Recorder recorder;
    private Animator recordTimer;
    private Timer frameTimer;
    /**
     * Non-null only between a successful start and stopRecording; addEvent and setPaused skip
     * logging while it is null.
     */
    private EventLogWriter log;
    
    Date startTime = new Date();
    DateFormat elapsedFormat = new SimpleDateFormat("mm:ss");
    
    RecordAction(MainFrame frame) {
        super(Messages.getString("menu.tools.start"));
        this.frame = frame;
        this.putValue("IMAGE", Icons.getIcon("action_record_start.png"));
    }    
    
    /**
     * Adds an event to the event log, if one is open.
     * 
     * @param eventType Event type.
     * @param time Event time.
     * @param event Event to log.
     */
    public final void addEvent(int eventType, int time, OverlayEvent event) {
        if (this.log != null) {
            this.log.addEvent(eventType, time, event, this.frame.screen.getImage());
        }
    }
    
    /**
     * Pauses or resumes the recording and logs a pause event.
     * 
     * @param paused Whether the recording is paused (true) or resumed (false).
     */
    public final void setPaused(boolean paused) {
        // recorder and frameTimer are assigned only in actionPerformed, so this needs a started
        // recording.
        this.recorder.setPaused(paused);
        
        if (paused) {
            // Stopping the frame timer keeps FrameTimerListener from writing frames while paused;
            // restart resumes it with the timer's initial delay.
            this.frameTimer.stop();
        } else {
            this.frameTimer.restart();
        }
        
        if (this.log != null) {
            this.log.logPause(paused);
        }
    }
    
    public final void actionPerformed(ActionEvent e) {
        this.recorder = MessageDisplay.getRecorder();
        if (this.recorder.isRecording()) {
            this.stopRecording();
        } else {
            File f = new File(SystemUtil.getOutputDirectory());
            // Named after the session target, e.g. Target.avi, in the configured output directory.
            File out = FileUtil.getUniqueFile(f, this.frame.session.getTarget().getName() + ".avi");

            try {
                this.recorder = MessageDisplay.getRecorder();

                if (!SystemUtil.isRawCapture()) {
                    // Non-raw capture records at 640x480, and the translate and scale below map
                    // the content view's painting into it; FrameTimerListener paints through this
                    // transform.
                    this.recorder.start(out, new Dimension(640, 480));
                    Graphics2D graphics = this.recorder.getGraphics();
                    
                    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
                                              RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    graphics.translate(-31, -32);
                    graphics.scale(0.6852248311042786, 0.7079645991325378);
                } else {
                    // Raw capture records at the display's own size with no transform.
                    this.recorder.start(out, this.frame.screen.getDisplay().getSize());
                    
                    Graphics2D graphics = this.recorder.getGraphics();
                    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
                                              RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }

                String logPath = out.getAbsolutePath();
                // Swaps the extension after the last dot, e.g. /out/Target.avi becomes
                // /out/Target.xls.
                logPath = logPath.substring(0, logPath.lastIndexOf('.')) + ".xls";

                this.log = new EventLogWriter(logPath);

                // Turns the preview off for the recording if it is on; stopRecording turns it back
                // on when it is off.
                if (this.frame.previewAction.selected) {
                    this.frame.previewAction.actionPerformed(null);
                }

                this.frame.contentPanel.getView().setStatus(MessageFormat.format(Messages.getString("capture.video.status"), out.toString()), true);

                // RecordingTickListener gets timing events after a one-second delay, at a 5000 ms
                // resolution, until stopRecording stops the animator.
                this.recordTimer = new Animator(Animator.INFINITE);
                this.recordTimer.setStartDelay(1000);
                this.recordTimer.setResolution(5000);
                this.recordTimer.addTarget(new RecordingTickListener(this));
                this.recordTimer.start();

                // A 66 ms period gives about 15 frames per second (1000 / 66 ≈ 15.2).
                this.frameTimer = new Timer(66, new FrameTimerListener(this));
                this.frameTimer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                this.frame.showError(Messages.getString("video.error.title"), MessageFormat.format(Messages.getString("video.error.win"), new Object[]{ex.getMessage()}));
            }

            this.updateState();
        }
    }
    
    /**
     * Stops the current recording.
     */
    public final void stopRecording() {
        this.recorder = MessageDisplay.getRecorder();
        
        // Nothing is stopped unless a recording is running, since the timers exist only after a
        // start.
        if (this.recorder.isRecording()) {
            this.recordTimer.stop();
            this.frameTimer.stop();
            this.recorder.stop();
            
            if (this.log != null) {
                this.log.save();
                this.log = null;
            }
            
            if (!this.frame.previewAction.selected) {
                this.frame.previewAction.actionPerformed(null);
            }
            
            this.frame.contentPanel.getView().setStatus(Messages.getString("capture.video.complete"), true);         
        }
        
        this.updateState();
    }
    
    /**
     * Updates UI elements to reflect the current recording state.
     */
    private void updateState() {
        // "Name" is the Action.NAME key, so the menu text switches between start and stop.
        this.putValue("Name", Messages.getString(this.recorder.isRecording() ? "menu.tools.stop" : "menu.tools.start"));
        this.putValue("IMAGE", Icons.getIcon(this.recorder.isRecording() ? "action_record_stop.png" : "action_record_start.png"));
        this.frame.pauseAction.setEnabled(this.recorder.isRecording());
    }

}
