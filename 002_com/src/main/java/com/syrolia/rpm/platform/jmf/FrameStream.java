package com.syrolia.rpm.platform.jmf;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.media.Buffer;
import javax.media.Control;
import javax.media.Format;
import javax.media.format.RGBFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

/**
 * A push buffer stream implementation that provides the current contents of
 * an image buffer as a frame on each {@link #read(Buffer)} call.
 */
public final class FrameStream implements PushBufferStream {

    private int sequence;

    private long startTime;

    private int frameBytes;

    private boolean running;

    private BufferedImage frame;

    private BufferTransferHandler transferHandler;

    private VideoFormat format;

    private Graphics2D frameGraphics;

    /**
     * Creates a new stream of frames of the given size.
     *
     * @param size
     */
    public FrameStream(final Dimension size) {

        frame = new BufferedImage(size.width, size.height,
            BufferedImage.TYPE_INT_RGB);
        frameGraphics = frame.createGraphics();

        // Sized as width*height*3, e.g. 640x480 gives 921600, though each pixel is one packed int.
        frameBytes = size.width * size.height * 3;
        // Packed 32-bit ints with red, green and blue masks match TYPE_INT_RGB, so getRGB output
        // needs no conversion.
        format = new RGBFormat(size, frameBytes, Format.intArray,
            0, 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 1,
            size.width, 0, -1);
    }

    /**
     * Starts the stream.
     */
    public void start() {

        sequence = 0;
        // Timestamps in read are measured from this moment.
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Called on video stopping
     */
    public void stop() {

        running = false;

        // "Flushes" remaining data out
        pushFrame();
    }

    /**
     * Pushes one frame (whatever is currently drawn to the image buffer) out
     * to the processor threads for recording.
     */
    public void pushFrame() {

        // Throws if no transfer handler has been set yet.
        transferHandler.transferData(this);
    }

    /**
     * @return Graphics handle used to draw the frame that is pushed out.
     */
    public Graphics2D getGraphics() {

        return frameGraphics;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.PushBufferStream
     *          #getContentDescriptor()
     */
    public ContentDescriptor getContentDescriptor() {

        return new ContentDescriptor(ContentDescriptor.RAW);
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.PushBufferStream
     *          #getContentLength()
     */
    public long getContentLength() {

        return 0L;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.PushBufferStream
     *          #endOfStream()
     */
    public boolean endOfStream() {

        // Reports true once stopped, and false while frames are still produced.
        return !running;
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.PushBufferStream
     *          #getFormat()
     */
    public Format getFormat() {

        return format;
    }

    /**
     * Called to read frame image pointed by the buffer.
     */
    public void read(final Buffer buffer) {

        if (running) {
            ++sequence;

            Object data = buffer.getData();

            // The buffer is reused when it already holds a large enough int array; otherwise a new
            // one is allocated.
            if (data == null || (data.getClass() != Format.intArray)
                    || (((int[]) data).length < frameBytes)) {
                data = new int[frameBytes];
                buffer.setData(data);
            }

            buffer.setFormat(format);
            // Milliseconds since start converted to nanoseconds, e.g. 40 ms becomes 40000000.
            buffer.setTimeStamp(
                (System.currentTimeMillis() - startTime) * 1000000);

            frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(),
                (int[]) data, 0, frame.getWidth());

            buffer.setSequenceNumber(sequence);
            buffer.setLength(frameBytes);
            buffer.setHeader(null);

        } else {

            // After stop, a read marks end of media with an empty buffer.
            buffer.setEOM(true);
            buffer.setOffset(0);
            buffer.setLength(0);
        }
    }

    /* (non-Javadoc)
     * @see javax.media.protocol.PushBufferStream
     *          #setTransferHandler(
     *              javax.media.protocol.BufferTransferHandler)
     */
    public void setTransferHandler(final BufferTransferHandler bth) {

        transferHandler = bth;
    }

    /* (non-Javadoc)
     * @see javax.media.Controls#getControls()
     */
    public Object[] getControls() {

        return new Control[0];
    }

    /* (non-Javadoc)
     * @see javax.media.Controls#getControl(java.lang.String)
     */
    public Object getControl(final String className) {

        return null;
    }
}
