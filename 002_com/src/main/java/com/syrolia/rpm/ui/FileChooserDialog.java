package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Config;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser used by the install dialog.
 */
final class FileChooserDialog extends JFileChooser {

    /**
     * Parent dialog.
     */
    private InstallDialog dialog;

    /**
     * Constructor.
     * @param dialog parent dialog
     * @param frame main window
     */
    FileChooserDialog(final InstallDialog dialog, final MainFrame frame) {
        super();

        this.dialog = dialog;

        this.setAcceptAllFileFilterUsed(true);
        this.setFileFilter(new InstallFileFilter(this.dialog));

        this.setFileSelectionMode(JFileChooser.FILES_ONLY);
        /*
         * Start in the last install directory if it exists.
         */
        File dir = new File(Config.getInstallPath());
        // A missing remembered directory leaves the chooser's default start folder.
        if (dir.exists()) {
            setCurrentDirectory(dir);
        }
    }

    /**
     * Override to disable WindowsShellFolder.
     */
    @Override
    public final void updateUI() {
        // The client property is set before super.updateUI(), which the constructor of
        // JFileChooser also calls.
        putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
        super.updateUI();
    }

}
