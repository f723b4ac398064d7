// Stand-in phone (not product code): the phone's "Events" service, which sends its key events.
package phone;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each open "Events" channel gets an EVNT PDU (the layout 002 events.protocol.EventMessage reads)
 * for every key the phone's screen applies: kind 3 key down, 4 key up, with the key value.
 */
public final class PhoneEvents implements PhoneService {
    private static final int EVNT = 0x45564E54;

    private final List<DataOutputStream> open = new CopyOnWriteArrayList<>();
    private int sequence;

    public void serve(InputStream in, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        open.add(data);
        try {
            while (in.read() >= 0) {
            }
        } finally {
            open.remove(data);
        }
    }

    /** Sends one key event to every open channel. */
    synchronized void keyEvent(int kind, int value) {
        sequence++;
        for (DataOutputStream out : open) {
            try {
                out.writeInt(EVNT);
                out.writeInt(EVNT);
                out.writeInt(12);
                out.writeInt(kind);
                out.writeInt(sequence);
                out.writeInt(value);
                out.flush();
            } catch (IOException exc) {
                open.remove(out);
            }
        }
    }
}
