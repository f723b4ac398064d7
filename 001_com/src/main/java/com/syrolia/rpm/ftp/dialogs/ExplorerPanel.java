package com.syrolia.rpm.ftp.dialogs;

import com.syrolia.rpm.ftp.DiskSpace;
import com.syrolia.rpm.ftp.RemoteEntry;
import com.syrolia.rpm.ftp.actions.CreateFolderAction;
import com.syrolia.rpm.ftp.actions.DeleteFolderAction;
import com.syrolia.rpm.ftp.actions.FolderUpAction;
import com.syrolia.rpm.ftp.actions.NavigateAction;
import com.syrolia.rpm.ftp.actions.RefreshAction;
import com.syrolia.rpm.ftp.actions.RenameFolderAction;
import com.syrolia.rpm.ftp.ui.FileCellRenderer;
import com.syrolia.rpm.ftp.ui.FileTableModel;
import com.syrolia.rpm.ftp.ui.SizeCellRenderer;
import com.syrolia.rpm.model.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * One side of the file transfer window: the drive (or root) box with the path field, a tool bar,
 * the table of the folder shown and the drive space line.
 */
public class ExplorerPanel extends JPanel {

    private FileTableModel model;
    private JTable table;
    private PathBar pathBar;
    private DriveInfoLabel driveInfo = new DriveInfoLabel();
    /** The folder shown, null while none is open. */
    private String folder;
    /** A folder to open instead of the root of its drive, the first time that drive opens. */
    String recent;

    Action createAction = new CreateFolderAction(this);
    Action deleteAction = new DeleteFolderAction(this);
    Action renameAction = new RenameFolderAction(this);
    Action refreshAction = new RefreshAction(this);

    public ExplorerPanel(FileTableModel model) {
        super(new BorderLayout());
        this.model = model;
        table = new JTable(model);
        table.setShowGrid(false);
        table.setDefaultRenderer(File.class, new FileCellRenderer());
        table.setDefaultRenderer(Long.class, new SizeCellRenderer());
        bind(KeyEvent.VK_ENTER, new NavigateAction(this));
        bind(KeyEvent.VK_BACK_SPACE, new FolderUpAction(this));
        bind(KeyEvent.VK_F5, refreshAction);
        bind(KeyEvent.VK_DELETE, deleteAction);
        bind(KeyEvent.VK_F2, renameAction);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a file row does nothing; openSelection opens only folders.
                if (e.getClickCount() == 2) {
                    openSelection();
                }
            }
        });
        pathBar = new PathBar(model);
        // Only SELECTED events open a drive; the DESELECTED event of the previous item is ignored.
        pathBar.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                openDrive((RemoteEntry) e.getItem());
            }
        });
        pathBar.bindEnterAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                changeDirectory(pathBar.getPath());
            }
        });
        JToolBar tools = new JToolBar();
        tools.setFloatable(false);
        tools.add(refreshAction);
        tools.add(createAction);
        tools.add(renameAction);
        tools.add(deleteAction);
        JPanel top = new JPanel(new BorderLayout());
        top.add(pathBar, BorderLayout.CENTER);
        top.add(tools, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(driveInfo, BorderLayout.SOUTH);
    }

    private void bind(int key, Action action) {
        // Registered for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys work while the table or
        // any of its children has focus.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key, 0), action);
        // The action object itself is the key that links the input map to the action map.
        table.getActionMap().put(action, action);
    }

    public final FileTableModel getFileModel() {
        return model;
    }

    public final JTable getTable() {
        return table;
    }

    public final String getFolder() {
        return folder;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        pathBar.setEnabled(enabled);
        refreshAction.setEnabled(enabled);
        createAction.setEnabled(enabled);
        // Enabling leaves delete and rename as they are; the selection listeners decide those.
        if (!enabled) {
            deleteAction.setEnabled(false);
            renameAction.setEnabled(false);
        }
    }

    /**
     * Opens a drive picked in the drive box, or the recent folder if it lies on that drive; while
     * the recent folder is on another listed drive, that drive is picked instead.
     */
    public final void openDrive(RemoteEntry drive) {
        // While a recent folder is pending on another listed drive, that drive is reselected and
        // nothing is opened on this call.
        RemoteEntry recentDrive = recent != null ? model.findByFirstLetter(recent) : null;
        if (recentDrive != null && !recentDrive.equals(drive)) {
            pathBar.setSelectedFile(recentDrive);
            return;
        }
        try {
            DiskSpace space;
            // The drive is matched by its toString, not by its absolute path.
            if (recent != null && recent.startsWith(drive.toString())) {
                space = model.prepareDrive(drive);
                changeDirectory(recent);
            } else {
                space = model.openEntry(drive);
                show(drive.getAbsolutePath());
            }
            // Cleared after the first successful open, so later picks open the drive root. An
            // exception skips this and leaves recent set.
            recent = null;
            // No space line is shown when the model gives no space.
            if (space != null) {
                driveInfo.showDriveSpace(space.getFreeSpace(), space.getTotalSpace());
            }
        } catch (Exception ex) {
            showError("ftp.title", ex);
        }
    }

    public final void changeDirectory(String path) {
        model.changeDirectory(path);
        show(path);
    }

    /**
     * Opens the selected folder (row 0 is the parent folder).
     */
    public final void openSelection() {
        int row = table.getSelectedRow();
        // The row is -1 with no selection.
        if (row >= 0 && model.getEntry(row).isDirectory()) {
            // The path is read before openFolder, which replaces the rows.
            String path = model.getEntry(row).getAbsolutePath();
            model.openFolder(row);
            show(path);
        }
    }

    /**
     * Goes up to the parent folder.
     */
    public final void openParent() {
        // An empty table has no parent row to select.
        if (model.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
            openSelection();
        }
    }

    public final void refreshView() {
        // Nothing is reloaded before a folder has been shown.
        if (folder != null) {
            model.changeDirectory(folder);
        }
    }

    public final boolean isRootSelected() {
        return table.getSelectedRow() == 0;
    }

    /**
     * The selected folder below the one shown, or null.
     */
    public final RemoteEntry getTargetFolder() {
        int row = table.getSelectedRow();
        // Row 0, the parent link, is never a target.
        if (row > 0 && model.getEntry(row).isDirectory()) {
            return model.getEntry(row);
        }
        return null;
    }

    public final void createFolder() {
        String name = JOptionPane.showInputDialog(this, Messages.getString("create.folder.desc"));
        // The dialog is shown even with no folder open; the name is then dropped.
        if (folder == null || name == null || name.length() == 0) {
            return;
        }
        try {
            model.createFolder(folder, name);
        } catch (Exception ex) {
            showError("create.folder.desc", ex);
        }
    }

    public final void deleteSelected() {
        int[] rows = table.getSelectedRows();
        List<RemoteEntry> entries = model.getSelectedEntries(rows);
        // JTable returns selected rows in increasing order, so the parent row, if selected, is the
        // first entry.
        if (rows.length > 0 && rows[0] == 0) {
            entries.remove(0);
        }
        try {
            model.deleteEntries(entries);
        } catch (Exception ex) {
            showError("delete.folder.desc", ex);
        }
        // Refreshes even after a failed delete, so the table shows what the call left behind.
        refreshView();
    }

    /**
     * Unlike delete, a failed rename propagates to the caller.
     */
    public final void renameSelected() throws Exception {
        int row = table.getSelectedRow();
        // Neither the parent row (0) nor no selection (-1) can be renamed.
        if (row <= 0) {
            return;
        }
        RemoteEntry entry = model.getEntry(row);
        String name = JOptionPane.showInputDialog(this, Messages.getString("rename.folder.desc"),
                entry.getDisplayName());
        if (name != null && name.length() > 0) {
            model.renameEntry(entry, name);
            refreshView();
        }
    }

    private void show(String path) {
        // This folder is what refreshView reloads and what close saves as the recent folder.
        folder = path;
        pathBar.setPath(path);
    }

    private void showError(String titleKey, Exception ex) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(),
                Messages.getString(titleKey), JOptionPane.ERROR_MESSAGE);
    }
}
