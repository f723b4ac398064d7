package com.syrolia.rpm.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rpm.ftp.ui.FileTableModel;
import com.syrolia.rpm.ftp.ui.LocalFileModel;
import com.syrolia.rsf.client.ConnectionParams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;


/**
 * The file transfer client against the stand-in phone's file service, through the embedded RSF
 * server: each job of the window's models, and the protocol's rules.
 */
@Timeout(60)
class FileTransferTest {

    @TempDir
    static File pc;
    static File drive;
    /**
     * All tests share this one provider, connected once in connect(). Each test must therefore
     * leave the protocol usable for the next.
     */
    static DiskSpaceProvider ftp = new DiskSpaceProvider();

    /** Counts progress steps; a sink for the protocol's listener. */
    static final class Steps implements FtpSession {
        int steps;
        /**
         * Runs inside advance() on the transferring thread, so a test can act while a transfer is
         * in progress.
         */
        Runnable onStep = () -> { };

        public void startSubtask(int length, String name) {
        }

        public void advance() {
            steps++;
            onStep.run();
        }

        public void completeSubtask() {
        }

        public void close() {
        }
    }

    @BeforeAll
    static void connect() throws Exception {
        ConnectionParams params = FilePhone.start();
        drive = FilePhone.drive;
        CountDownLatch open = new CountDownLatch(1);
        ftp.setConnectionListener(e -> {
            // Other event types are ignored. The latch only opens on type 3.
            if (e.type == 3) {
                open.countDown();
            }
        });
        ftp.connect(params, FilePhone.deviceId);
        // Setup fails if the session has not opened within 10 seconds.
        assertTrue(open.await(10, TimeUnit.SECONDS));
    }

    @AfterAll
    static void close() {
        ftp.disconnect();
    }

    @Test
    void listsDrivesSpaceAndFolders() throws Exception {
        new File(drive, "docs/sub").mkdirs();
        Files.write(new File(drive, "docs/a.txt").toPath(), new byte[1234]);
        RemoteEntry[] drives = ftp.listEntries();
        assertEquals(2, drives.length);
        assertEquals("C", drives[0].getAbsolutePath());
        DiskSpace space = ftp.getDiskSpace('C');
        // The phone reports the total space of the file system holding the temporary folder, so
        // the two must agree.
        assertEquals(drive.getTotalSpace(), space.getTotalSpace());
        assertTrue(space.getFreeSpace() > 0);
        RemoteEntry[] docs = ftp.listDirectory("C\\docs", null);
        // Listing order is not fixed, so the entries are sorted first. The assertions expect the
        // folder "sub" before the file "a.txt", even though "a.txt" sorts first by name alone.
        Arrays.sort(docs, new EntryComparator());
        assertEquals("C\\docs\\sub", docs[0].getAbsolutePath());
        assertTrue(docs[0].isDirectory());
        assertEquals("a.txt", docs[1].getDisplayName());
        assertFalse(docs[1].isDirectory());
        assertEquals(1234, docs[1].getSize());
        FtpException missing = assertThrows(FtpException.class, () -> ftp.listDirectory("C\\nothing", null));
        assertEquals(0x46494E46, missing.getCode());
    }

    @Test
    void listingInManyBlocks() throws Exception {
        File many = new File(drive, "many");
        many.mkdirs();
        for (int i = 0; i < 120; i++) {
            new File(many, "f" + i).createNewFile();
        }
        // no progress listener, as FolderDownloadTask lists: 3 blocks of 50
        assertEquals(120, ftp.listDirectory("C\\many", null).length);
        // After the multi-block listing, the next request must still get a whole answer.
        assertEquals(2, ftp.listEntries().length);
    }

    @Test
    void copiesFilesBothWays() throws Exception {
        byte[] data = new byte[100000];
        // A fixed seed makes the data the same on every run.
        new java.util.Random(1).nextBytes(data);
        File local = new File(pc, "up.bin");
        Files.write(local.toPath(), data);
        Steps up = new Steps();
        // The phone file must be created, with its length, before uploadFile, which takes no phone
        // path of its own.
        ftp.createFile(data.length, "C\\up.bin", false);
        ftp.uploadFile(up, local);
        // The count of progress steps follows from the 100000-byte length. Changing the size
        // changes this number.
        assertEquals(4, up.steps);
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "up.bin").toPath()));

        FtpEntry remote = new FtpEntry("C", "up.bin");
        File back = new File(pc, "down.bin");
        ftp.download(new Steps(), remote, back);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        // an existing phone file is refused unless overwritten
        FtpException exists = assertThrows(FtpException.class, () -> ftp.createFile(3, "C\\up.bin", false));
        assertEquals(0x46494955, exists.getCode());
        // With overwrite set, the 3-byte upload replaces the whole 100000-byte file rather than
        // just its start.
        ftp.createFile(3, "C\\up.bin", true);
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        ftp.uploadFile(new Steps(), local);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(drive, "up.bin").toPath()));
    }

    @Test
    void makesRenamesAndDeletesFolders() throws Exception {
        ftp.createDirectory("C\\made");
        assertTrue(new File(drive, "made").isDirectory());
        assertEquals(0x46494955, assertThrows(FtpException.class, () -> ftp.createDirectory("C\\made")).getCode());
        new File(drive, "made/inner.txt").createNewFile();
        ftp.rename("C\\made", "C\\renamed");
        assertTrue(new File(drive, "renamed/inner.txt").isFile());
        ftp.deleteFile("C\\renamed\\inner.txt");
        assertFalse(new File(drive, "renamed/inner.txt").exists());
        ftp.deleteDirectory("C\\renamed", true);
        assertFalse(new File(drive, "renamed").exists());
        // a refusal comes back as the phone's error code
        assertThrows(FtpException.class, () -> ftp.deleteFile("C\\renamed"));
    }

    @Test
    void cancelStopsDownloadAndLeavesProtocolUsable() throws Exception {
        Files.write(new File(drive, "big.bin").toPath(), new byte[200000]);
        File target = new File(pc, "big.bin");
        Steps steps = new Steps();
        steps.onStep = () -> {
            // The download blocks this thread, so the cancel is sent from a new thread once the
            // second step has arrived.
            if (steps.steps == 2) {
                new Thread(() -> {
                    try {
                        ftp.cancel();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).start();
            }
        };
        FtpException cancelled = assertThrows(FtpException.class,
                () -> ftp.download(steps, new FtpEntry("C", "big.bin"), target));
        assertEquals(0x00110011, cancelled.getCode());
        // A cancelled download must not leave a partial local file.
        assertFalse(target.exists());
        // The pause lets any blocks still in flight arrive before the next request, which shows
        // the session still answers.
        Thread.sleep(300);
        assertEquals(2, ftp.listEntries().length);
    }

    @Test
    void aCancelledListingLeavesTheNextTransferUncancelled() throws Exception {
        File lots = new File(drive, "lots");
        lots.mkdirs();
        for (int i = 0; i < 1000; i++) {
            new File(lots, "f" + i).createNewFile();
        }
        // the user cancels while the listing's blocks come in
        AtomicBoolean listed = new AtomicBoolean();
        // Cancels repeatedly until the listing returns, so at least one cancel lands while blocks
        // are coming in. After join() no further cancel can be sent.
        Thread canceller = new Thread(() -> {
            while (!listed.get()) {
                try {
                    ftp.cancel();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        canceller.start();
        int shown = ftp.listDirectory("C\\lots", null).length;
        listed.set(true);
        canceller.join();
        // Fewer than 1000 entries shows the listing really was cut short.
        assertTrue(shown < 1000);
        Thread.sleep(300);
        File local = new File(pc, "after.bin");
        Files.write(local.toPath(), new byte[] {4, 5});
        // The upload must complete in full. A cancel left over from the listing must not carry
        // into it.
        ftp.createFile(2, "C\\after.bin", true);
        ftp.uploadFile(new Steps(), local);
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(drive, "after.bin").toPath()));
    }

    @Test
    void aDownloadThatCannotBeWrittenFails() throws Exception {
        Files.write(new File(drive, "small.bin").toPath(), new byte[10]);
        Files.write(new File(drive, "full.bin").toPath(), new byte[100000]);
        // writing to /dev/full fails as on a full disk: at once, with the disk's error
        for (String name : new String[] {"small.bin", "full.bin"}) {
            // The 10-second preemptive limit requires the write failure to end the download
            // promptly rather than hang. Both a one-block and a many-block file are tried.
            IOException full = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class,
                    () -> ftp.download(new Steps(), new FtpEntry("C", name), new File("/dev/full"))));
            // This message comes from the operating system for /dev/full, so the test relies on a
            // Linux host.
            assertEquals("No space left on device", full.getMessage());
            Thread.sleep(300);
            assertEquals(2, ftp.listEntries().length);
        }
    }

    @Test
    void localRenameAndDeleteKeepTheTableTrue() throws Exception {
        File dir = new File(pc, "local");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), new byte[1]);
        new File(dir, "gone").mkdirs();
        LocalFileModel local = new LocalFileModel();
        local.changeDirectory(dir.getPath());
        // This entry is kept after the rename to check that a stale entry is refused.
        RemoteEntry a = local.getEntry(row(local, "a.txt"));
        assertEquals(new File(dir, "b.txt").getAbsolutePath(), local.renameEntry(a, "b.txt").getAbsolutePath());
        // a.txt is gone, so renaming it again fails
        assertThrows(IOException.class, () -> local.renameEntry(a, "c.txt"));

        // Reloads the folder before counting. The table has one row besides the two entries, and
        // that row remains after both are deleted.
        local.changeDirectory(dir.getPath());
        assertEquals(3, local.getRowCount());
        local.deleteEntries(List.of(local.getEntry(row(local, "b.txt")), local.getEntry(row(local, "gone"))));
        assertFalse(new File(dir, "b.txt").exists() || new File(dir, "gone").exists());
        assertEquals(1, local.getRowCount());
    }

    private static int row(FileTableModel model, String name) {
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getEntry(i).getDisplayName().equals(name)) {
                return i;
            }
        }
        // -1 when no row has that name.
        return -1;
    }
}
