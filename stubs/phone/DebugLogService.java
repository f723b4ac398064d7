// Stand-in phone (not product code): the phone's "DebugLog" service.
package phone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the debug log PDUs (protocol FILP): STAF attaches a log and CLER clears it, each answered
 * with ACK, or NACK when the phone has no log of that name; STOF detaches a log. Every half second
 * each attached log gets its next line (NEFD), and every fifth second a panic record (DEAD) is
 * sent, the first one as soon as the channel opens.
 */
public final class DebugLogService implements PhoneService {

    static final int FILP = 0x46494C50, STAF = 0x53544146, CLER = 0x434C4552, STOF = 0x53544F46;
    static final int ACK = 0x41434B20, NACK = 0x4E41434B, NEFD = 0x4E454644, DEAD = 0x44454144;
    /** The error code sent with NACK for a log name the phone does not have. */
    static final int NO_SUCH_LOG = 1;
    /** The logs this phone keeps. */
    public static final String[] LOGS = {"system.log", "network.log", "app.log"};

    public void serve(InputStream in, OutputStream out) throws IOException {
        // the logs attached on this channel, each with the number of its next line
        Map<String, Integer> attached = new ConcurrentHashMap<>();
        Thread ticker = new Thread(() -> tick(out, attached), "Phone-DebugLog-lines");
        ticker.setDaemon(true);
        ticker.start();
        try {
            DataInputStream data = new DataInputStream(in);
            while (true) {
                data.readInt();
                int pduId = data.readInt();
                byte[] payload = new byte[data.readInt()];
                data.readFully(payload);
                String name = new String(payload, StandardCharsets.ISO_8859_1);
                if (pduId == STAF || pduId == CLER) {
                    if (Arrays.asList(LOGS).contains(name)) {
                        // attaching starts the log's lines; clearing starts them again from 1
                        if (pduId == STAF) {
                            attached.put(name, 1);
                        } else {
                            attached.replace(name, 1);
                        }
                        send(out, ACK, new byte[0]);
                    } else {
                        send(out, NACK, ints(NO_SUCH_LOG));
                    }
                } else if (pduId == STOF) {
                    attached.remove(name);
                }
            }
        } finally {
            ticker.interrupt();
        }
    }

    private static void tick(OutputStream out, Map<String, Integer> attached) {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");
        try {
            for (int n = 0; !Thread.interrupted(); n++) {
                if (n % 10 == 0) {
                    send(out, DEAD, ("app.exe panicked: KERN-EXEC 3 (record " + (n / 10 + 1) + ")")
                            .getBytes(StandardCharsets.ISO_8859_1));
                }
                for (Map.Entry<String, Integer> log : attached.entrySet()) {
                    int line = log.getValue();
                    log.setValue(line + 1);
                    String text = time.format(new Date()) + " " + log.getKey() + " line " + line + "\n";
                    ByteArrayOutputStream entry = new ByteArrayOutputStream();
                    DataOutputStream d = new DataOutputStream(entry);
                    d.writeInt(log.getKey().length());
                    d.writeBytes(log.getKey());
                    d.writeInt(text.length());
                    d.writeBytes(text);
                    send(out, NEFD, entry.toByteArray());
                }
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException end) {
            // the channel is closed
        }
    }

    private static byte[] ints(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static void send(OutputStream out, int pduId, byte[] payload) throws IOException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(pdu);
        d.writeInt(FILP);
        d.writeInt(pduId);
        d.writeInt(payload.length);
        d.write(payload);
        synchronized (out) {
            out.write(pdu.toByteArray());
            out.flush();
        }
    }
}
