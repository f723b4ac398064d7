package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.actions.DownloadAction;
import com.syrolia.rpm.ftp.actions.UploadAction;
import com.syrolia.rpm.ftp.protocol.FtpEntry;
import com.syrolia.rpm.ftp.tasks.FileDownloadTask;
import com.syrolia.rpm.ftp.tasks.FolderDownloadTask;
import com.syrolia.rpm.ftp.tasks.TaskQueue;
import com.syrolia.rpm.ftp.tasks.UploadTask;
import com.syrolia.rpm.ftp.ui.DeviceFileModel;
import com.syrolia.rpm.ftp.ui.FileEntry;
import com.syrolia.rpm.ftp.ui.LocalFileModel;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rsf.client.ConnectionParams;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

/**
 * The file transfer window: the PC's files on the left, the phone's on the right, the transfer
 * buttons between them.
 */
public final class MainFrame extends JFrame {

    TaskQueue transferQueue;
    DeviceFileModel remoteModel;
    ExplorerPanel localPanel;
    ExplorerPanel remotePanel;
    boolean localReady;
    boolean remoteReady;
    Action downloadAction = new DownloadAction(this);
    Action uploadAction = new UploadAction(this);
    private Settings settings = new Settings("main");
    /** Key of the phone's recent folder in the settings. */
    private String device;

    public MainFrame(Image icon, String device) {
        super(Messages.getString("ftp.title"));
        this.device = device;
        setIconImage(icon);
        // The close box goes to WindowCloseHandler instead of hiding or disposing the frame.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseHandler(this));
        CancelAction cancel = new CancelAction(this);
        transferQueue = new TaskQueue(this, cancel);
        remoteModel = new DeviceFileModel(this);
        remoteModel.setListener(new SingleProgressMonitor(this, cancel));
        localPanel = new BrowserPanel(new LocalFileModel());
        remotePanel = new BrowserPanel(remoteModel);
        localPanel.getTable().getSelectionModel().addListSelectionListener(new FileSelectionListener(this));
        localPanel.getTable().getSelectionModel().addListSelectionListener(e -> {
            boolean ready = !localPanel.getTable().getSelectionModel().isSelectionEmpty()
                    && !localPanel.isRootSelected();
            localPanel.deleteAction.setEnabled(ready);
            localPanel.renameAction.setEnabled(ready);
        });
        remotePanel.getTable().getSelectionModel().addListSelectionListener(new MainSelectionListener(this));
        TransferButtonPanel buttons = new TransferButtonPanel();
        buttons.setLeftAction(downloadAction);
        buttons.setRightAction(uploadAction);
        JPanel content = new JPanel(new BorderLayout());
        content.add(localPanel, BorderLayout.WEST);
        content.add(buttons, BorderLayout.CENTER);
        content.add(remotePanel, BorderLayout.EAST);
        setContentPane(content);
        try {
            settings.load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        setSize(settings.getWindowSize());
        setLocation(settings.getWindowLocation());
        loadColumns(localPanel);
        loadColumns(remotePanel);
        // The phone side stays disabled until a listing arrives and enableControls runs.
        remotePanel.setEnabled(false);
        // Must be set before any drive opens, because openDrive reads it and then clears it.
        remotePanel.recent = settings.getRecent(device);
        // Without a saved PC folder, the local side starts in the user's home folder.
        localPanel.recent = settings.hasRecentPc() ? settings.getRecentPc() : System.getProperty("user.home");
        // Opens the drive already selected in the local model; openDrive then goes on to the
        // recent folder.
        localPanel.openDrive((RemoteEntry) localPanel.getFileModel().getSelectedItem());
    }

    /**
     * Shows the window and connects to the phone's file service; its drives are listed once the
     * service channel is open.
     */
    public final void open(ConnectionParams params, int deviceId) throws IOException {
        // Set before connect, so the open event can't arrive before the listener is in place.
        remoteModel.setConnectionListener(event -> {
            if (event.type == 3) {
                // The drives are reloaded on the Swing event thread, not on the thread that
                // delivers the event.
                SwingUtilities.invokeLater(() -> {
                    try {
                        remoteModel.reloadEntries();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        });
        // Shown before connecting; if connect throws, the caller disposes the window.
        setVisible(true);
        remoteModel.connect(params, deviceId);
    }

    @Override
    public final void doLayout() {
        // The two panels share the width left beside the buttons, taken from the frame: the content
        // pane has its width only after super.doLayout().
        int side = (getWidth() - getInsets().left - getInsets().right - 60) / 2;
        localPanel.setPreferredSize(new java.awt.Dimension(side, 0));
        remotePanel.setPreferredSize(new java.awt.Dimension(side, 0));
        super.doLayout();
    }

    public final void downloadSelected() {
        RemoteEntry target = localPanel.getTargetFolder();
        // Downloads go into the selected local folder, or into the folder shown when none is
        // selected.
        FileEntry local = new FileEntry(new File(target != null ? target.getAbsolutePath() : localPanel.getFolder()));
        JTable table = remotePanel.getTable();
        List<RemoteEntry> entries = remoteModel.getSelectedEntries(table.getSelectedRows());
        for (RemoteEntry entry : entries) {
            // Skips the parent row, compared by identity with row 0.
            if (entry != remoteModel.getEntry(0)) {
                // Every phone row other than the parent is cast to FtpEntry.
                FtpEntry remote = (FtpEntry) entry;
                transferQueue.addTask(remote.isDirectory()
                        ? new FolderDownloadTask(local, remote, remoteModel.getConnection())
                        : new FileDownloadTask(local, remote, remoteModel.getConnection()));
            }
        }
        transferQueue.setListener(new RefreshCallback(this));
        transferQueue.setUploading(false);
        startQueue();
    }

    public final void uploadSelected() {
        RemoteEntry target = remotePanel.getTargetFolder();
        String remotePath = target != null ? target.getAbsolutePath() : remotePanel.getFolder();
        JTable table = localPanel.getTable();
        List<RemoteEntry> entries = localPanel.getFileModel().getSelectedEntries(table.getSelectedRows());
        for (RemoteEntry entry : entries) {
            // Only plain files upload; local folders are skipped.
            if (entry instanceof FileEntry && !entry.isDirectory()) {
                transferQueue.addTask(new UploadTask((FileEntry) entry, remotePath, remotePanel));
            }
        }
        transferQueue.setListener(new ListingCallback(this));
        transferQueue.setUploading(true);
        startQueue();
    }

    private void startQueue() {
        disableControls();
        // The phone listing is paused for the whole transfer, so notifyLoaded won't re-enable the
        // controls meanwhile.
        remoteModel.setPaused(true);
        transferQueue.refresh();
    }

    /**
     * Also looks at the selections again, which a transfer leaves as they were: download needs a
     * local target, upload, rename and delete a phone row (as the selection listeners decide).
     */
    public final void enableControls() {
        boolean connected = remoteModel.isConnected();
        remotePanel.setEnabled(connected);
        downloadAction.setEnabled(connected && localPanel.getTable().getSelectedRow() > 0);
        uploadAction.setEnabled(connected && remotePanel.getTable().getSelectedRow() > 0);
        remotePanel.deleteAction.setEnabled(uploadAction.isEnabled());
        remotePanel.renameAction.setEnabled(uploadAction.isEnabled());
    }

    public final void disableControls() {
        remotePanel.setEnabled(false);
        downloadAction.setEnabled(false);
        uploadAction.setEnabled(false);
    }

    /**
     * Called by the loader thread when a phone folder has been listed.
     */
    public final void notifyLoaded() {
        SwingUtilities.invokeLater(() -> {
            // While a transfer has the model paused, a finished listing leaves the controls
            // disabled.
            if (!remoteModel.isPaused()) {
                enableControls();
            }
        });
    }

    public final void close() {
        settings.setWindowSize(getSize());
        settings.setWindowLocation(getLocation());
        saveColumns(localPanel);
        saveColumns(remotePanel);
        // A null folder leaves the previously saved value in place.
        if (localPanel.getFolder() != null) {
            settings.setRecentPc(localPanel.getFolder());
        }
        if (remotePanel.getFolder() != null) {
            settings.setRecent(device, remotePanel.getFolder());
        }
        try {
            // A failed save is only printed; the phone is still disconnected and the window
            // disposed.
            settings.save();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        remoteModel.disconnect();
        // Disposal is queued on the Swing thread after the disconnect.
        SwingUtilities.invokeLater(new DisposeTask(this));
    }

    public final boolean isClosed() {
        // Also true for a frame that was never shown, since it is not displayable before open.
        return !isDisplayable();
    }

    private void loadColumns(ExplorerPanel panel) {
        TableColumnModel columns = panel.getTable().getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            int width = settings.getColumnWidth(panel.getFileModel().getPanelId(), i);
            // A width of zero or less means none was saved, leaving the table's default.
            if (width > 0) {
                columns.getColumn(i).setPreferredWidth(width);
            }
        }
    }

    private void saveColumns(ExplorerPanel panel) {
        TableColumnModel columns = panel.getTable().getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            // Saves the actual width, which loadColumns restores as the preferred width.
            settings.setColumnWidth(panel.getFileModel().getPanelId(), i, columns.getColumn(i).getWidth());
        }
    }
}
