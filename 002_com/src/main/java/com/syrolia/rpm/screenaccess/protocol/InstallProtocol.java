package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rpm.screenaccess.ProgressListener;
import com.syrolia.rsf.client.service.PduRegistry;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.Protocol;
import com.syrolia.rsf.core.ProtocolState;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The ScreenAccess service protocol over the channel: the phone sends the
 * screens at open and then frames; the client sends keys, pointer, options
 * and quality, and installs packages (streamed in blocks, each answered with
 * an InstallStatus) or has the phone copy one by path.
 */
public final class InstallProtocol extends Protocol {
    /** Protocol id of every screen service PDU: SCRN. */
    public static final int SCREEN = 0x5343524E;
    static final int BLOCK = 16384;

    final ScreenCallback callback;
    private final PduRegistry registry = new PduRegistry();

    // The streamed install under way, if any
    private byte[] installData;
    private String installName;
    private ProgressListener listener;
    // The answer to a file copy
    private InstallStatus copyStatus;

    public InstallProtocol(ScreenCallback callback) {
        this.callback = callback;
        registry.register(new OpenMessage());
        registry.register(new FrameMessage());
        registry.register(new InstallStatus());
    }

    @Override
    public Message readMessage(DataInputStream in) throws IOException {
        return registry.read(in);
    }

    public void onConnect() { changeState(new InstallProtocol$OpenState(this), null); }

    public void onDisconnect() {
        changeState(new ProtocolState(), null);
        InstallStatus closed = new InstallStatus();
        closed.state = InstallStatus.FAILED;
        closed.message = "Connection closed";
        onStatus(closed);
    }

    private void send(int pduId, int code, int x, int y, String text, String path) {
        OptionMessage m = new OptionMessage(pduId);
        m.code = code;
        m.x = x;
        m.y = y;
        m.text = text;
        m.path = path;
        connection.send(m);
    }

    public void sendValue(int code, int value) {
        send(OptionMessage.VALUE, code, value, 0, "", "");
    }

    public void sendPoint(int code, Point p) {
        send(OptionMessage.POINT, code, p.x, p.y, "", "");
    }

    public void sendToggle(int code, boolean on) {
        send(OptionMessage.TOGGLE, code, on ? 1 : 0, 0, "", "");
    }

    public void sendPin(int code, String value) {
        send(OptionMessage.PIN, code, 0, 0, value, "");
    }

    public void sendQuality(int quality, boolean flag) {
        send(OptionMessage.QUALITY, quality, flag ? 1 : 0, 0, "", "");
    }

    /**
     * Has the phone copy the file at <code>local</code> to <code>remote</code>
     * and waits up to 30 s for its answer.
     */
    public synchronized void copyFile(String local, String remote) throws IOException {
        copyStatus = null;
        send(OptionMessage.COPY, 0, 0, 0, local, remote);
        long end = System.currentTimeMillis() + 30000;
        try {
            while (copyStatus == null && System.currentTimeMillis() < end) {
                wait(end - System.currentTimeMillis());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (copyStatus == null || copyStatus.state != InstallStatus.DONE) {
            throw new IOException(copyStatus == null ? "No answer from the device" : copyStatus.message);
        }
    }

    /**
     * Starts streaming a package; the phone's answers drive the next blocks
     * and the listener.
     */
    public synchronized void beginInstall(byte[] data, String name, ProgressListener listener) throws IOException {
        if (connection == null || !connection.isRunning()) {
            throw new IOException("Not connected");
        }
        this.installData = data;
        this.installName = name;
        this.listener = listener;
        sendBlock(0);
    }

    public synchronized void sendCancel() {
        if (listener != null) {
            listener = null;
            connection.send(new OptionMessage(OptionMessage.CANCEL));
        }
    }

    private void sendBlock(int offset) {
        InstallMessage m = new InstallMessage();
        m.name = installName;
        m.total = installData.length;
        m.offset = offset;
        m.data = Arrays.copyOfRange(installData, offset, Math.min(installData.length, offset + BLOCK));
        connection.send(m);
    }

    /** An answer from the phone to the install under way, or to a file copy. */
    synchronized void onStatus(InstallStatus status) {
        ProgressListener l = listener;
        if (l == null) {
            copyStatus = status;
            notifyAll();
            return;
        }
        if (status.state == InstallStatus.RECEIVED) {
            l.onProgress((double) status.received / installData.length);
            if (status.received < installData.length) {
                sendBlock(status.received);
            }
            return;
        }
        listener = null;
        installData = null;
        if (status.state == InstallStatus.DONE) {
            l.onComplete();
        } else {
            l.onError(status.message);
        }
    }
}
