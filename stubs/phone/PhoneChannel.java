// Stand-in phone (not product code): one opened channel, carried in InfoCommands over the RSF link.
package phone;

import com.syrolia.log.Log;
import com.syrolia.rsf.client.service.ChannelInputStream;
import com.syrolia.rsf.client.service.ChannelOutputStream;
import com.syrolia.rsf.client.service.DataChannel;
import com.syrolia.rsf.serial.DisconnectChannelMessage;
import com.syrolia.rsf.serial.InfoCommand;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The phone's end of one channel: the data of the InfoCommands received for its slot are read as
 * blocks, and blocks written go out as InfoCommands on that slot. The service runs on its own thread.
 */
final class PhoneChannel implements DataChannel {

    private static final byte[] END = new byte[0];

    private final Phone phone;
    private final int slot;
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean closed;

    PhoneChannel(Phone phone, int slot, String serviceName, PhoneService service) {
        this.phone = phone;
        this.slot = slot;
        thread = new Thread(() -> {
            try {
                service.serve(new ChannelInputStream(this), new ChannelOutputStream(this, 8176));
            } catch (IOException exc) {
                // the channel was closed, or the service failed
            } catch (RuntimeException exc) {
                Log.severeWithCause("Service " + serviceName + " failed", exc);
            }
            close(true);
        }, "Phone-" + serviceName + "-" + slot);
        thread.setDaemon(true);
    }

    void start() {
        thread.start();
    }

    void receive(byte[] data) {
        if (data.length > 0) {
            received.add(data);
        }
    }

    /**
     * Ends the channel. When the phone ends it (its service is done), the server is told.
     */
    void close(boolean byPhone) {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        received.add(END);
        phone.channelClosed(slot);
        if (byPhone && phone.connection != null) {
            DisconnectChannelMessage msg = new DisconnectChannelMessage();
            msg.setChannel(slot);
            phone.connection.send(msg);
        }
    }

    public byte[] read() throws IOException {
        byte[] data;
        try {
            data = received.take();
        } catch (InterruptedException exc) {
            throw new InterruptedIOException();
        }
        if (data == END) {
            received.add(END);
            throw new EOFException();
        }
        return data;
    }

    public void write(byte[] data, int len) throws IOException {
        if (closed) {
            throw new EOFException();
        }
        InfoCommand cmd = new InfoCommand();
        cmd.setChannelId(slot);
        cmd.setData(data, len);
        phone.connection.send(cmd);
    }
}
