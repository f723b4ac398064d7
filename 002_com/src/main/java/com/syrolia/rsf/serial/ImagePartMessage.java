package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Server to registry client: one chunk of a model's image.
 */
public class ImagePartMessage extends ChannelMessage {

    private static final int CHUNK = 8192;

    private Integer modelId;
    private byte[] data = new byte[0];
    private boolean first;
    private boolean last;

    public ImagePartMessage() {
        super(19);
    }

    public final void setModelId(Integer modelId) {
        this.modelId = modelId;
    }

    /**
     * Takes the next chunk of <code>src</code> starting at <code>from</code>.
     *
     * @return the number of bytes taken.
     */
    public final int appendChunk(byte[] src, int from) {
        // A 20000-byte image goes as 8192, 8192 and 3616 bytes; callers add the return value to
        // from. An empty image yields one part that is both first and last.
        int n = Math.min(CHUNK, src.length - from);
        data = new byte[n];
        System.arraycopy(src, from, data, 0, n);
        first = from == 0;
        last = from + n == src.length;
        return n;
    }

    public final Integer getImageId() {
        return modelId;
    }

    public final byte[] getData() {
        return data;
    }

    public final boolean isFirst() {
        return first;
    }

    public final boolean isLast() {
        return last;
    }

    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(modelId.intValue());
        out.writeBoolean(first);
        out.writeBoolean(last);
        out.write(data);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        modelId = Integer.valueOf(in.readInt());
        first = in.readBoolean();
        last = in.readBoolean();
        // Six header bytes come first: the four-byte id and two one-byte flags.
        data = new byte[length - 6];
        in.readFully(data);
    }
}
