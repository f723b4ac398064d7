package com.syrolia.rpm.platform.jmf;

import com.syrolia.rpm.platform.Recorder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;

import javax.media.ConfigureCompleteEvent;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSinkException;
import javax.media.NoProcessorException;
import javax.media.PrefetchCompleteEvent;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.FileTypeDescriptor;

public final class VideoRecorder implements Recorder,
        ControllerListener, DataSinkListener {

    /**
     * Stream for providing frame images to the recorder.
     */
    private FrameStream frames;

    /**
     * The processor that is recording currently. Used also to access video
     * duration.
     */
    private Processor processor;

    /**
     * Data sink being used for saving the recording.
     */
    private DataSink sink;

    /**
     * Locks for synchronizing processor states.
     */
    private Object processorLock = new Object();
    private Object sinkLock = new Object();

    /**
     * Keeps track of the processor state.
     */
    private boolean processorReady;

    /**
     * Keeps track of the sink state.
     */
    private boolean sinkDone;

    /**
     * Tells if currently recording.
     */
    private boolean recording;

    /**
     * Size of frames being recorded.
     */
    private Dimension frameSize;

    /**
     * Starts a new processor for saving the captured video.
     *
     * @param recordFile
     * @param frameSize
     * @throws IOException If failed to initialize the recording
     */
    public void start(final File recordFile, final Dimension frameSize) {
        try {
            this.frameSize = frameSize;

            frames = new FrameStream(frameSize);
            // Reset to true so a failure from an earlier run does not end waitForState at once.
            processorReady = true;
            sinkDone = false;

            try {
                // Listener is attached right after creation so no state event from configure is
                // missed.
                processor = Manager.createProcessor(new FrameDataSource(frames));
                processor.addControllerListener(this);
            } catch (final NoProcessorException e) {
                throw new IOException(
                "Failed to create JMF processor for data source");
            }

            processor.configure();

            // Blocks until Configured; content descriptor and track formats can only be set in
            // that state.
            if (!waitForState(processor, Processor.Configured)) {
                throw new IOException("Failed to configure JMF processor");
            }

            processor.setContentDescriptor(
                    new ContentDescriptor(FileTypeDescriptor.MSVIDEO));

            TrackControl[] tracks = processor.getTrackControls();

            // Use the first supported format for the video track
            tracks[0].setFormat(tracks[0].getSupportedFormats()[0]);

            processor.realize();

            if (!waitForState(processor, Controller.Realized)) {
                throw new IOException("Failed to realize JMF processor");
            }

            try {
                // The data output exists only once the processor is realized.
                sink = Manager.createDataSink(processor.getDataOutput(),
                        new MediaLocator("file:" + recordFile.getAbsolutePath()));
                sink.open();
                sink.addDataSinkListener(this);
                sinkDone = false;
            } catch (final NoDataSinkException e) {
                throw new IOException(
                    "Failed to create JMF data sink for " + recordFile.getAbsolutePath());
            }

            // Frames are started before the processor so the first reads see running and a valid
            // start time.
            frames.start();
            processor.start();
            sink.start();

            recording = true;
        } catch (final Throwable t) {
            // Any failure, including the IOExceptions above, is rethrown unchanged without being
            // declared, once the processor made for this start is released.
            if (processor != null) {
                processor.removeControllerListener(this);
                processor.close();
            }
            throw rethrow(t);
        }
     }

    /* (non-Javadoc)
	 * @see com.syrolia.rpm.platform.Recorder#refresh()
	 */
    public void refresh() {

		frames.pushFrame();
	}

    /* (non-Javadoc)
     * @see com.syrolia.rpm.platform.Recorder#stop()
     */
    public void stop() {

        recording = false;

        // Pushes end of media, after which the sink reports end of stream and sets sinkDone.
        frames.stop();

        synchronized (sinkLock) {
            try {
                // Loop guards against spurious wakeups; an interrupt gives up waiting and closes
                // anyway.
                while (!sinkDone) {
                    sinkLock.wait();
                }
            } catch (final InterruptedException ie) { }
        }

        sink.close();
        processor.removeControllerListener(this);
    }

    /* (non-Javadoc)
     * @see com.syrolia.rpm.platform.Recorder#getSurface()
     */
    public Graphics2D getSurface() {

    	return frames.getGraphics();
    }

    /* (non-Javadoc)
	 * @see com.syrolia.rpm.platform.Recorder#setPaused(boolean)
	 */
    public void setPaused(final boolean value) {

    	// Pausing stops only the processor; the frame stream keeps its start time, so timestamps
    	// keep advancing.
    	if (value) {
    		processor.stop();
    	} else {
    		processor.start();
    	}
	}

    /* (non-Javadoc)
	 * @see com.syrolia.rpm.platform.Recorder#isRecording()
	 */
    public boolean isRecording() {

		return recording;
	}

	/* (non-Javadoc)
     * @see javax.media.ControllerListener#controllerUpdate(
     *          javax.media.ControllerEvent)
     */
    public void controllerUpdate(final ControllerEvent event) {

        if (event instanceof ConfigureCompleteEvent
                || event instanceof RealizeCompleteEvent
                || event instanceof PrefetchCompleteEvent) {

            synchronized (processorLock) {
            	// Any completed transition wakes waitForState, which rechecks the actual state.
            	processorReady = true;
                processorLock.notifyAll();
            }

        } else if (event instanceof ResourceUnavailableEvent) {

            synchronized (processorLock) {
            	// Clearing the flag ends waitForState with false instead of waiting forever.
            	processorReady = false;
                processorLock.notifyAll();
            }

        } else if (event instanceof EndOfMediaEvent) {
            // End of media reached, stop and close the controller
            event.getSourceController().stop();
            event.getSourceController().close();
        }
    }

    /* (non-Javadoc)
     * @see javax.media.datasink.DataSinkListener
     *          #dataSinkUpdate(javax.media.datasink.DataSinkEvent)
     */
    public void dataSinkUpdate(final DataSinkEvent event) {

        synchronized (sinkLock) {
            if (event instanceof EndOfStreamEvent
                    || event instanceof DataSinkErrorEvent) {
            	// An error also counts as done, so stop never blocks on a failed sink.
            	sinkDone = true;
                sinkLock.notifyAll();
            }
        }
    }

    /**
     * Blocks on processor lock until it has entered the given state or
     * experienced a resource unavailable event.
     *
     * @param processor Processor to wait for.
     * @param state State we are waiting for.
     * @return <tt>false</tt> if failed to achieve the given state.
     */
    private boolean waitForState(final Processor processor, final int state) {

        synchronized (processorLock) {
            try {
                // Waits while below the target state and no resource failure has occurred.
                while (processor.getState() < state
                		&& processorReady) {
                    processorLock.wait();
                }
            } catch (final InterruptedException ie) {
                return false;
            }
        }

        return processorReady;
    }

    /* (non-Javadoc)
     * @see com.syrolia.rpm.platform.Recorder#getTime()
     */
    public long getTime() {

        // Media time of the processor in milliseconds
        return processor.getMediaNanoseconds() / 1000000;
    }

    /**
     * @see com.syrolia.rpm.platform.Recorder
     *          #getSize()
     */
    public Dimension getSize() {
        return frameSize;
    }

    /**
     * Rethrows the given throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            final Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so checked exceptions pass without a throws clause;
        // the return type only lets callers write throw.
        throw (T) thrown;
    }

}
