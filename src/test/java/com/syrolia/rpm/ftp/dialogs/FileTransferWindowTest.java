package com.syrolia.rpm.ftp.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrolia.rpm.ftp.FilePhone;
import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.ui.OverwriteDialog;
import com.syrolia.rpm.ftp.ui.ProgressDialog;
import com.syrolia.rsf.client.ConnectionParams;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file transfer window on the stand-in phone, used through its buttons and dialogs (run under
 * xvfb-run): reopening the recent phone folder, copying both ways with the overwrite question,
 * folders on the phone, a refusal, and the settings kept on close.
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileTransferWindowTest {

    @TempDir
    static File pc;
    static File phone;
    static MainFrame frame;
    static String home = System.getProperty("user.home");
    /** The sides' and the content pane's widths right after the window is first shown. */
    static int[] shown;

    @BeforeAll
    static void open() throws Exception {
        ConnectionParams params = FilePhone.start();
        phone = new File(FilePhone.drive, "win");
        phone.mkdirs();
        write(new File(phone, "a.txt"), "phone a");
        write(new File(phone, "c.txt"), "phone c");
        write(new File(phone, "u1.txt"), "old");
        write(new File(phone, "u2.txt"), "old");
        write(new File(pc, "a.txt"), "pc a");
        write(new File(pc, "u1.txt"), "new 1");
        write(new File(pc, "u2.txt"), "new 2");
        // Set before the settings and the window are made, so both use the temporary folder.
        // closeKeepsSettings expects this path as the recent pc folder.
        System.setProperty("user.home", pc.getPath());
        // the phone's recent folder is not on the first drive
        new File(FilePhone.driveD, "media").mkdir();
        // Saved before the window opens, so the window must reopen this folder on drive D rather
        // than the first drive.
        Settings kept = new Settings("main");
        kept.setRecent(FilePhone.SERIAL, "D\\media");
        kept.save();
        SwingUtilities.invokeAndWait(() -> {
            frame = new MainFrame(null, FilePhone.SERIAL);
            try {
                frame.open(params, FilePhone.deviceId);
                // The widths are captured in the same event-thread task that shows the window,
                // before any later resize.
                shown = widths();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The test waits for the recent folder to finish loading before changing folder, so the
        // two loads do not race.
        await(() -> "D\\media".equals(frame.remotePanel.getFolder()) && idle());
        SwingUtilities.invokeAndWait(() -> frame.remotePanel.changeDirectory("C\\win"));
        await(() -> row(frame.remotePanel, "c.txt") > 0 && idle());
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.home", home);
    }

    @Test
    @Order(0)
    void sidesShareTheWidthLeftBesideTheButtons() throws Exception {
        // The sides split what is left after 60 pixels for the buttons. For example, a 1001-pixel
        // content pane gives (1001 - 60) / 2 = 470 each, and the odd pixel is dropped.
        assertEquals((shown[2] - 60) / 2, shown[0]);
        assertEquals(shown[0], shown[1]);
        // and again once the window is resized
        SwingUtilities.invokeAndWait(() -> {
            frame.setSize(frame.getWidth() + 200, frame.getHeight());
            // validate() lays out the window at once, so the new widths can be read in the same
            // task.
            frame.validate();
            int[] now = widths();
            assertEquals((now[2] - 60) / 2, now[0]);
            assertEquals(now[0], now[1]);
        });
    }

    private static int[] widths() {
        return new int[] {frame.localPanel.getWidth(), frame.remotePanel.getWidth(), frame.getContentPane().getWidth()};
    }

    @Test
    @Order(0)
    void goesUpOpensATypedPathAndRefreshes() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.remotePanel.openParent());
        await(() -> "C".equals(frame.remotePanel.getFolder()) && row(frame.remotePanel, "win") > 0 && idle());
        assertTrue(all(frame.remotePanel, JLabel.class).stream().anyMatch(l -> l.getText().contains("free of")));
        JTextField path = all(frame.remotePanel, JTextField.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            path.setText("C\\win");
            // Fires the path field's Enter action through its action map, as pressing Enter would.
            path.getActionMap().get("PATH_ENTER_ACTION").actionPerformed(null);
        });
        await(() -> row(frame.remotePanel, "c.txt") > 0 && idle());
        write(new File(phone, "new.txt"), "new");
        // The file is written straight to the phone's folder, so only a refresh can show it.
        SwingUtilities.invokeAndWait(() -> frame.remotePanel.refreshAction.actionPerformed(null));
        await(() -> row(frame.remotePanel, "new.txt") > 0 && idle());
    }

    @Test
    @Order(1)
    void downloadAsksBeforeOverwriting() throws Exception {
        // "No" must keep the pc's own copy.
        transfer(frame.downloadAction, "No", "a.txt");
        assertEquals("pc a", read(new File(pc, "a.txt")));
        // cancel drops the rest of the batch
        transfer(frame.downloadAction, "Cancel", "a.txt", "c.txt");
        assertFalse(new File(pc, "c.txt").exists());
        transfer(frame.downloadAction, "Yes", "a.txt");
        assertEquals("phone a", read(new File(pc, "a.txt")));
        // the phone row stays selected: it can be renamed and deleted
        assertTrue(frame.remotePanel.renameAction.isEnabled() && frame.remotePanel.deleteAction.isEnabled());
    }

    @Test
    @Order(2)
    void uploadAsksOnceForYesToAll() throws Exception {
        // transfer() answers a single dialog. A second question for u2.txt would leave the batch
        // waiting, and the idle wait would time out.
        transfer(frame.uploadAction, "Yes to all", "u1.txt", "u2.txt");
        assertEquals("new 1", read(new File(phone, "u1.txt")));
        assertEquals("new 2", read(new File(phone, "u2.txt")));
    }

    @Test
    @Order(3)
    void foldersOnThePhoneAndARefusal() throws Exception {
        // The answer is set up before the click because the click is queued and the dialog may be
        // modal. Polling runs on another thread.
        answer("OK", "made");
        click(frame.remotePanel.createAction);
        await(() -> new File(phone, "made").isDirectory() && row(frame.remotePanel, "made") > 0);
        select(frame.remotePanel, "made");
        answer("OK", "renamed");
        click(frame.remotePanel.renameAction);
        await(() -> new File(phone, "renamed").isDirectory() && row(frame.remotePanel, "renamed") > 0 && idle());
        select(frame.remotePanel, "renamed");
        click(frame.remotePanel.deleteAction);
        await(() -> !new File(phone, "renamed").exists() && idle());
        // the phone refuses a folder whose name is taken: the window shows its error
        answer("OK", "c.txt");
        click(frame.remotePanel.createAction);
        // The error dialog has no text field, so passing null text picks it. The returned text is
        // its message.
        CompletableFuture<String> error = answer("OK", null);
        assertTrue(error.get(10, TimeUnit.SECONDS).contains("FIIU"));
    }

    @Test
    @Order(4)
    void foldersOnThePc() throws Exception {
        answer("OK", "made");
        click(frame.localPanel.createAction);
        await(() -> new File(pc, "made").isDirectory() && row(frame.localPanel, "made") > 0);
        select(frame.localPanel, "made");
        answer("OK", "renamed");
        click(frame.localPanel.renameAction);
        await(() -> new File(pc, "renamed").isDirectory() && row(frame.localPanel, "renamed") > 0);
        select(frame.localPanel, "renamed");
        click(frame.localPanel.deleteAction);
        await(() -> !new File(pc, "renamed").exists() && row(frame.localPanel, "renamed") < 0);
    }

    @Test
    @Order(5)
    void cancelInTheProgressDialogStopsTheDownload() throws Exception {
        Files.write(new File(phone, "big.bin").toPath(), new byte[1 << 20]);
        SwingUtilities.invokeAndWait(() -> frame.remotePanel.refreshView());
        await(() -> row(frame.remotePanel, "big.bin") > 0 && idle());
        // A local file is selected so that the local panel's folder is the download target.
        select(frame.localPanel, "u1.txt");
        select(frame.remotePanel, "big.bin");
        click(frame.downloadAction);
        // cancel once the first blocks have come (the protocol cancels transfers, not their start)
        await(() -> new File(pc, "big.bin").length() > 0);
        answer(ProgressDialog.class, "Cancel", null).get(10, TimeUnit.SECONDS);
        await(FileTransferWindowTest::idle);
        // A cancelled download must not leave a partial local file.
        assertFalse(new File(pc, "big.bin").exists());
        // the phone still answers
        new File(phone, "big.bin").delete();
        SwingUtilities.invokeAndWait(() -> frame.remotePanel.refreshView());
        await(() -> row(frame.remotePanel, "big.bin") < 0 && idle());
    }

    @Test
    @Order(6)
    void aNewOrRenamedPhoneFolderIsAFolder() throws Exception {
        RemoteEntry[] made = new RemoteEntry[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Called directly on the event thread to get the returned entries, bypassing the
                // dialogs.
                frame.remoteModel.createFolder(frame.remotePanel.getFolder(), "box");
                made[0] = frame.remoteModel.getEntry(row(frame.remotePanel, "box"));
                made[1] = frame.remoteModel.renameEntry(made[0], "crate");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(new File(phone, "crate").isDirectory());
        assertTrue(made[0].isDirectory() && !made[0].isUnreadable());
        assertTrue(made[1].isDirectory() && !made[1].isUnreadable());
        // Deleted straight on the phone's folder. The refresh afterwards must drop the row.
        new File(phone, "crate").delete();
        SwingUtilities.invokeAndWait(() -> frame.remotePanel.refreshView());
        await(() -> row(frame.remotePanel, "box") < 0 && idle());
    }

    @Test
    @Order(7)
    void tablesChangeOnTheSwingThreadOnly() throws Exception {
        List<String> off = new CopyOnWriteArrayList<>();
        // Records the name of any thread that fires a table event off the event thread.
        TableModelListener check = e -> {
            if (!SwingUtilities.isEventDispatchThread()) {
                off.add(Thread.currentThread().getName());
            }
        };
        frame.remoteModel.addTableModelListener(check);
        frame.localPanel.getFileModel().addTableModelListener(check);
        try {
            // a phone folder loaded, and the pc folder shown again after a download
            SwingUtilities.invokeAndWait(() -> frame.remotePanel.refreshView());
            await(FileTransferWindowTest::idle);
            transfer(frame.downloadAction, "Yes", "a.txt");
        } finally {
            frame.remoteModel.removeTableModelListener(check);
            frame.localPanel.getFileModel().removeTableModelListener(check);
        }
        // Comparing against an empty list shows the offending thread names if the check fails.
        assertEquals(List.of(), off);
    }

    @Test
    @Order(9)
    void closeKeepsSettings() throws Exception {
        // This test must stay last: it closes the shared window. The recent phone folder is C\win,
        // where the earlier tests leave it.
        SwingUtilities.invokeAndWait(() -> frame.close());
        await(() -> !frame.isDisplayable());
        Settings settings = new Settings("main");
        settings.load();
        assertEquals("C\\win", settings.getRecent(FilePhone.SERIAL));
        assertEquals(pc.getPath(), settings.getRecentPc());
        assertEquals(frame.getSize(), settings.getWindowSize());
    }

    /**
     * Selects the entries on the source side (and a file on the other side, so the folder shown is
     * the target) and presses the transfer button, answering once.
     */
    private static void transfer(Action action, String answer, String... names) throws Exception {
        boolean download = action == frame.downloadAction;
        ExplorerPanel source = download ? frame.remotePanel : frame.localPanel;
        // A file on the other side is selected so that side's folder is the target.
        select(download ? frame.localPanel : frame.remotePanel, download ? "u1.txt" : "c.txt");
        SwingUtilities.invokeAndWait(() -> {
            source.getTable().clearSelection();
            for (String name : names) {
                source.getTable().addRowSelectionInterval(row(source, name), row(source, name));
            }
        });
        // Started before the click so the dialog is found as soon as it shows.
        CompletableFuture<String> asked = answer(OverwriteDialog.class, answer, null);
        click(action);
        try {
            asked.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Rethrows the cause's message so a missing dialog reports the windows that were seen.
            throw new AssertionError(e.getCause().getMessage());
        }
        await(FileTransferWindowTest::idle);
    }

    private static void click(Action action) throws Exception {
        // invokeLater rather than invokeAndWait, since doClick may open a modal dialog that would
        // block the caller until it is answered.
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton b : all(frame.getContentPane(), AbstractButton.class)) {
                // Buttons are matched by their Action. The first match is pressed.
                if (b.getAction() == action) {
                    b.doClick();
                    return;
                }
            }
        });
    }

    /** Waits for the next dialog, types the text (if any) and presses the button; gives its text. */
    private static CompletableFuture<String> answer(String button, String text) {
        return answer(JDialog.class, button, text);
    }

    private static CompletableFuture<String> answer(Class<?> kind, String button, String text) {
        return CompletableFuture.supplyAsync(() -> {
            // Polls for up to 150 × 50 ms = 7.5 seconds.
            for (int i = 0; i < 150; i++) {
                for (Window w : Window.getWindows()) {
                    // an input dialog when there is text to type, else one without a field
                    if (kind.isInstance(w) && w.isShowing() && all(w, JTextField.class).isEmpty() == (text == null)) {
                        StringBuilder said = new StringBuilder();
                        all(w, JLabel.class).forEach(l -> said.append(l.getText()));
                        all(w, javax.swing.JTextArea.class).forEach(l -> said.append(l.getText()));
                        for (AbstractButton b : all(w, AbstractButton.class)) {
                            if (button.equals(b.getText())) {
                                // The text is typed and the button pressed on the event thread.
                                // The dialog's text is returned before the click runs.
                                SwingUtilities.invokeLater(() -> {
                                    if (text != null) {
                                        all(w, JTextField.class).get(0).setText(text);
                                    }
                                    b.doClick();
                                });
                                return said.toString();
                            }
                        }
                    }
                }
                sleep(50);
            }
            // On failure, lists every window with whether it is showing and its buttons' texts.
            StringBuilder seen = new StringBuilder();
            for (Window w : Window.getWindows()) {
                seen.append(w.getClass().getSimpleName()).append(w.isShowing()).append(' ');
                all(w, AbstractButton.class).forEach(x -> seen.append('[').append(x.getText()).append(']'));
            }
            throw new IllegalStateException("no dialog with " + button + ": " + seen);
        });
    }

    private static void select(ExplorerPanel panel, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> panel.getTable().setRowSelectionInterval(row(panel, name), row(panel, name)));
    }

    private static int row(ExplorerPanel panel, String name) {
        for (int i = 0; i < panel.getFileModel().getRowCount(); i++) {
            if (panel.getFileModel().getEntry(i).getDisplayName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean idle() {
        // A busy or paused remote model both count as not idle.
        return !frame.remoteModel.isBusy() && !frame.remoteModel.isPaused();
    }

    private static void await(BooleanSupplier done) {
        // Waits at most 200 × 50 ms = 10 seconds. A final 200 ms pause lets late events settle.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            sleep(50);
        }
        assertTrue(done.getAsBoolean(), "timed out");
        sleep(200);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first over nested containers. Separate windows, such as dialogs, are not reached from
     * here.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                found.add(type.cast(x));
            }
            if (x instanceof Container) {
                found.addAll(all((Container) x, type));
            }
        }
        return found;
    }

    private static void write(File file, String text) throws Exception {
        // Uses the default charset, the same one read() uses.
        Files.write(file.toPath(), text.getBytes());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
