package com.syrolia.rpm.platform.jmf;

import javax.media.MediaLocator;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * A data source that feeds a frame stream to the JMF processor.
 */
final class FrameDataSource extends PushBufferDataSource {

	/**
	 * Creates a new frame data source.
	 *
	 * @param frames
	 */
    FrameDataSource(final FrameStream frames) {

        // The single stream returned by getStreams; the processor reads all frames from it.
        this.frames = frames;
    }

    /**
     * Not used.
     * @param locator
     */
    public void setLocator(final MediaLocator locator) { }

    /**
     * Not used.
     */
    public MediaLocator getLocator() {

        return null;
    }

    public String getContentType() {

        // Raw content matches the stream's descriptor, so the processor accepts uncompressed
        // frames.
        return ContentDescriptor.RAW;
    }

    /**
     * Not used.
     */
    public void connect() { }

    /**
     * Not used.
     */
    public void disconnect() { }

    /**
     * Not used.
     */
    public void start() { }

    /**
     * Not used.
     */
    public void stop() { }

    public PushBufferStream[] getStreams() {

        return new PushBufferStream[] { frames };
    }

    public Time getDuration() {

        // The length is not known in advance because frames are pushed live.
        return DURATION_UNKNOWN;
    }

    public Object[] getControls() {

        return new Object[0];
    }

    /**
     * @param controlType
     */
    public Object getControl(final String controlType) {

        return null;
    }

    /**
     * Stream for providing frame images to the JMF processor.
     */
    private FrameStream frames;
}
