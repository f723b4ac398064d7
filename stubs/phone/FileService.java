// Stand-in phone (not product code): the phone's file service ("FileTransfer"), serving local folders as drives.
package phone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the file transfer requests of RPM one at a time: the drives, their space, folder
 * listings, reading and writing files, making, renaming and deleting folders and files. Each drive
 * letter is a local folder, by default C = ${java.io.tmpdir}/phone-C; the system property
 * <code>phone.drives</code> sets others, e.g. <code>C=/tmp/c,D=/tmp/d</code>.
 * Frames are int protocol ("FILE"), int request, int length, body; paths are backslash-separated
 * and absolute ("C\data\a.txt").
 */
public final class FileService implements PhoneService {

    static final int FILE = 0x46494C45, ROOT = 0x524F4F54, FREE = 0x46524545, DIR = 0x44495220,
            READ = 0x52454144, CREA = 0x43524541, TRAN = 0x5452414E, MDIR = 0x4D444952,
            DEFO = 0x4445464F, DEFI = 0x44454649, RENA = 0x52454E41, ACK = 0x41434B20,
            CANC = 0x43414E43, NACK = 0x4E41434B;
    /** Error codes sent with NACK: already exists, not found, failed. */
    static final int FIIU = 0x46494955, FINF = 0x46494E46, FAIL = 0x4641494C;

    /** Entries per listing block and bytes per read chunk. */
    static final int ENTRIES_PER_BLOCK = 50;
    static final int CHUNK_SIZE = 8192;

    private final Map<Character, File> drives = new LinkedHashMap<>();
    private DataInputStream in;
    private DataOutputStream out;
    /** The file being uploaded, opened by CREA and filled by TRAN. */
    private OutputStream upload;
    private long uploadLeft;

    public FileService(Map<Character, File> drives) {
        this.drives.putAll(drives);
    }

    public FileService() {
        String spec = System.getProperty("phone.drives",
                "C=" + new File(System.getProperty("java.io.tmpdir"), "phone-C"));
        for (String drive : spec.split(",")) {
            File dir = new File(drive.substring(2));
            dir.mkdirs();
            drives.put(Character.toUpperCase(drive.charAt(0)), dir);
        }
    }

    public void serve(InputStream input, OutputStream output) throws IOException {
        // A new instance per channel, so that each client has its own upload.
        FileService session = new FileService(drives);
        session.in = new DataInputStream(input);
        session.out = new DataOutputStream(output);
        try {
            while (true) {
                int[] head = session.readHead();
                session.handle(head[0], session.readBody(head[1]));
            }
        } finally {
            session.closeUpload();
        }
    }

    private int[] readHead() throws IOException {
        int protocol = in.readInt();
        int request = in.readInt();
        int length = in.readInt();
        if (protocol != FILE || length < 0) {
            throw new IOException("Not a file transfer frame");
        }
        return new int[] {request, length};
    }

    private DataInputStream readBody(int length) throws IOException {
        byte[] body = new byte[length];
        in.readFully(body);
        return new DataInputStream(new java.io.ByteArrayInputStream(body));
    }

    private void handle(int request, DataInputStream body) throws IOException {
        try {
            switch (request) {
            case ROOT:
                StringBuilder letters = new StringBuilder();
                drives.keySet().forEach(letters::append);
                send(ROOT, letters.toString().getBytes(StandardCharsets.US_ASCII));
                break;
            case FREE:
                File root = drive((char) body.readUnsignedByte());
                ByteArrayOutputStream space = new ByteArrayOutputStream();
                DataOutputStream s = new DataOutputStream(space);
                s.writeLong(root.getTotalSpace());
                s.writeLong(root.getUsableSpace());
                send(FREE, space.toByteArray());
                break;
            case DIR:
                list(file(readString(body)));
                break;
            case READ:
                read(file(readString(body)));
                break;
            case CREA:
                boolean overwrite = body.readInt() != 0;
                int size = body.readInt();
                File target = file(readString(body));
                if (target.exists() && !overwrite) {
                    error(FIIU);
                    break;
                }
                closeUpload();
                upload = new FileOutputStream(target);
                uploadLeft = size;
                if (uploadLeft <= 0) {
                    closeUpload();
                }
                send(ACK, new byte[0]);
                break;
            case TRAN:
                if (upload == null) {
                    error(FAIL);
                    break;
                }
                byte[] data = body.readAllBytes();
                upload.write(data, 0, (int) Math.min(data.length, uploadLeft));
                uploadLeft -= data.length;
                if (uploadLeft <= 0) {
                    closeUpload();
                }
                send(ACK, new byte[0]);
                break;
            case MDIR:
                File dir = file(readString(body));
                if (dir.exists()) {
                    error(FIIU);
                } else {
                    reply(dir.mkdir());
                }
                break;
            case DEFO:
                boolean recursive = body.readInt() != 0;
                File folder = file(readString(body));
                reply(folder.isDirectory() && delete(folder, recursive));
                break;
            case DEFI:
                File gone = file(readString(body));
                reply(gone.isFile() && gone.delete());
                break;
            case RENA:
                int oldLength = body.readInt();
                int newLength = body.readInt();
                File from = file(readChars(body, oldLength));
                File to = file(readChars(body, newLength));
                reply(from.exists() && !to.exists() && from.renameTo(to));
                break;
            case ACK:
            case CANC:
                // acknowledgements and cancels of a finished transfer: nothing to answer
                break;
            default:
                error(FAIL);
            }
        } catch (java.io.FileNotFoundException | java.nio.file.FileSystemException | IllegalArgumentException exc) {
            error(FINF);
        }
    }

    /**
     * Sends the listing in blocks, each after the client's acknowledgement of the one before.
     */
    private void list(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            error(FINF);
            return;
        }
        Arrays.sort(files);
        int total = Math.max(1, (files.length + ENTRIES_PER_BLOCK - 1) / ENTRIES_PER_BLOCK);
        for (int index = 1; index <= total; index++) {
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(block);
            b.writeShort(index);
            b.writeShort(total);
            int end = Math.min(files.length, index * ENTRIES_PER_BLOCK);
            for (int i = (index - 1) * ENTRIES_PER_BLOCK; i < end; i++) {
                File f = files[i];
                byte[] name = f.getName().getBytes(StandardCharsets.UTF_16LE);
                b.writeInt(f.isDirectory() ? 0 : (int) f.length());
                b.writeLong(f.lastModified());
                b.writeByte((f.isDirectory() ? 0x80 : 0) | (f.isHidden() ? 0x40 : 0));
                b.writeInt(name.length);
                b.write(name);
            }
            send(DIR, block.toByteArray());
            if (index < total && !acknowledged()) {
                return;
            }
        }
    }

    /**
     * Sends the file in numbered chunks, each after the client's acknowledgement of the one before.
     */
    private void read(File file) throws IOException {
        if (!file.isFile()) {
            error(FINF);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int size = Math.max(CHUNK_SIZE, (data.length + 32766) / 32767);
        int count = Math.max(1, (data.length + size - 1) / size);
        for (int index = 1; index <= count; index++) {
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            DataOutputStream c = new DataOutputStream(chunk);
            c.writeShort(index);
            c.writeShort(count);
            int from = (index - 1) * size;
            c.write(data, from, Math.min(size, data.length - from));
            send(READ, chunk.toByteArray());
            if (index < count && !acknowledged()) {
                return;
            }
        }
    }

    /**
     * Waits for the client's ACK; false when it cancels (or asks anything else, which is then
     * answered).
     */
    private boolean acknowledged() throws IOException {
        int[] head = readHead();
        DataInputStream body = readBody(head[1]);
        if (head[0] == ACK) {
            return true;
        }
        if (head[0] != CANC) {
            handle(head[0], body);
        }
        return false;
    }

    private static boolean delete(File file, boolean recursive) {
        File[] children = file.listFiles();
        if (children != null && recursive) {
            for (File child : children) {
                delete(child, true);
            }
        }
        return file.delete();
    }

    private File drive(char letter) {
        File root = drives.get(Character.toUpperCase(letter));
        if (root == null) {
            throw new IllegalArgumentException("No drive " + letter);
        }
        return root;
    }

    /**
     * "C\data\a.txt" (or "C:\data\a.txt") is data/a.txt in drive C's folder; ".." is refused.
     */
    private File file(String path) {
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Empty path");
        }
        File file = drive(path.charAt(0));
        for (String part : path.substring(1).split("\\\\")) {
            if (part.equals("..")) {
                throw new IllegalArgumentException(path);
            }
            if (!part.isEmpty() && !part.equals(":") && !part.equals(".")) {
                file = new File(file, part);
            }
        }
        return file;
    }

    private static String readString(DataInputStream body) throws IOException {
        return readChars(body, body.readInt());
    }

    private static String readChars(DataInputStream body, int chars) throws IOException {
        byte[] text = new byte[chars * 2];
        body.readFully(text);
        return new String(text, StandardCharsets.UTF_16LE);
    }

    private void closeUpload() throws IOException {
        if (upload != null) {
            upload.close();
            upload = null;
        }
    }

    private void reply(boolean done) throws IOException {
        if (done) {
            send(ACK, new byte[0]);
        } else {
            error(FAIL);
        }
    }

    private void error(int code) throws IOException {
        send(NACK, new byte[] {(byte) (code >> 24), (byte) (code >> 16), (byte) (code >> 8), (byte) code});
    }

    private void send(int reply, byte[] body) throws IOException {
        out.writeInt(FILE);
        out.writeInt(reply);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }
}
