package com.syrolia.rpm.platform.directshow;

import de.humatic.dsj.DSEnvironment;
import de.humatic.dsj.DSFiltergraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.syrolia.log.Log;
import com.syrolia.rpm.platform.Platform;

/**
 * Can be used for playing video files with the DirectShow library on
 * Windows. All video files in the provided directory are played one by one
 * in a loop. The next file begins playing a short while after the playback
 * of the previous file has finished.
 */
public final class VideoPlayer implements PropertyChangeListener, Runnable {

    /**
     * Array of video files found.
     */
    private String[] files;

    /**
     * Index of the video file which will be played next.
     */
    private int fileIndex;

    /**
     * Thread which taking care of playback life-cycle.
     */
    private Thread playThread;

    /**
     * Tells if currently playing.
     */
    private boolean playing;

    /**
     * This action will be triggered when the play key is pressed.
     */
    private AbstractAction playAction;

    /**
     * Key stroke bound to the play action.
     */
    public static final KeyStroke playKey =
        KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit()
            .getMenuShortcutKeyMask(), false);

    /**
     * Creates a new player and initializes the library.
     *
     * @param videoPath The directory from where to scan video files.
     */
    public VideoPlayer(
            final File videoPath,
            final AbstractAction playAction) {

        // Starts empty so the length checks in startPlayback still work when the path is not a
        // directory and no scan happens.
        this.files = new String[0];
        this.playAction = playAction;

        DSEnvironment.unlockDLL(
            "licensee@company.example",
            0L, 0L, 0L);

        if (videoPath.isDirectory()) {
            // Only names accepted by the filter are returned; list may return null on an I/O
            // error, which would fail in the loop below.
            this.files = videoPath.list(new VideoFileFilter());
            for (int i = 0; i < files.length; ++i) {
                // list returns bare names, so each is prefixed with the directory to form a path
                // the filter graph can open.
                files[i] = videoPath.getPath() + File.separator + files[i];
                Log.info("Found " + files[i]);
            }
            if (files.length == 0) {
                Log.info("No video files found from "
                    + videoPath.getAbsoluteFile());
            }
        }
    }

    /**
     * @return <tt>true</tt> if currently playing.
     */
    public final boolean isPlaying() {
        return playing;
    }

    /**
     * Starts video playback in a separate thread.
     */
    public final void startPlayback() {
        // With no files the modulo in run would divide by zero, so playback is refused instead.
        if (this.files.length > 0) {
            playThread = new Thread(this);
            playThread.start();
            // Set after start, so isPlaying can briefly read false while the thread already runs.
            playing = true;
        } else {
            Log.severe("Playback not started, no video files found");
        }
    }

    /**
     * Stops video playback and waits for operation to finish.
     */
    public final void stopPlayback() {
        if (playing) {
            // Interrupt wakes run from either wait or sleep; both paths end the loop.
            playThread.interrupt();
            try {
                // Blocks until run has hidden the frame, so a following start never overlaps two
                // windows.
                playThread.join();
            } catch (InterruptedException e) { }
            playing = false;
        }
    }

    /**
     * The actual playback loop.
     */
    public final synchronized void run() {

        DSFiltergraph filtergraph;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.BLACK);
        // Handle the shortcut key pressed by the user
        panel.getInputMap().put(playKey, "playV");
        panel.getActionMap().put("playV", playAction);

        /*
         * Create the window and make it cover whole screen
         */
        JFrame frame = new JFrame("Video Playback");
        frame.setFocusable(false);
        // Bounds of the frame's screen device make the undecorated window cover that whole screen.
        frame.setBounds(frame.getGraphicsConfiguration().getBounds());
        frame.setUndecorated(true);
        frame.setResizable(false);
        frame.add(panel);
        frame.setVisible(true);
        frame.setCursor(Platform.getInvisibleCursor());

        /*
         * Loop the video files until thread is interrupted
         */
        boolean running = true;
        while (running) {

            // Index advances and wraps, e.g. with 3 files the order is 0, 1, 2, 0, ...
            String srcFile = files[fileIndex++];
            fileIndex = fileIndex % files.length;
            try {
                // This object is the listener, so propertyChange on the graph wakes the wait
                // below.
                filtergraph = DSFiltergraph.createDSFiltergraph(
                    srcFile, 0, this);
                filtergraph.setBackground(Color.BLACK);
                panel.add(filtergraph);
                filtergraph.setRate(1);

                Log.info("Playback started: " + srcFile);

                frame.validate();
                frame.toFront();

                // Wait for natural end of playback
                try {
                    // Releases the monitor taken by synchronized run so propertyChange can enter
                    // and notify.
                    this.wait();
                } catch (InterruptedException e) {
                    // Playback forced to stop
                    running = false;
                }

                // Graph is removed and disposed before the next file, so only one is ever attached
                // to the panel.
                filtergraph.setVisible(false);
                panel.remove(filtergraph);
                filtergraph.stop();
                filtergraph.dispose();

            } catch (final Exception e) {
                // A file that fails to open is skipped; the loop continues with the next file
                // after the pause.
                Log.severeWithCause("Failed to play \"" + srcFile + "\"", e);
            }

            if (running) {
                // Stop for a short while between files
                try {
                    Thread.sleep(2000);
                } catch (final InterruptedException e) {
                    // Playback forced to stop
                    running = false;
                }
            }
        }

        frame.setVisible(false);
    }

    /**
     * This is called for every playback status change. For the
     * purposes of our player, we are only interested in the
     * value indicating playback has ended, which is reported
     * as the new state value 9.
     */
    public final synchronized void propertyChange(final PropertyChangeEvent event) {

        /*
         * Assume we only attach this listener to a single DSFiltergraph
         * so no need to check the source of the event. With this assumption
         * we are only interested in the value of the new state.
         */
        Integer newState = (Integer) event.getNewValue();

        /*
         * Notify waiting thread if this was the end of the video and
         * it should continue with the next file in the player loop
         */
        if (newState.intValue() == 9) {
            // Wakes run, which holds this monitor, so the next file can start.
            this.notifyAll();
        }
    }

}
