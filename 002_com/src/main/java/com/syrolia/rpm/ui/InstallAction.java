package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.screenaccess.ProgressListener;
import com.syrolia.rpm.screenaccess.ScreenAccess;
import com.syrolia.rsf.core.Version;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Response to the tools > install menu item.
 */
public final class InstallAction extends AbstractAction
    implements ProgressListener {

    /**
     * Main Frame reference.
     */
    private MainFrame frame;

    /**
     * Constructor.
     * @param frame main window
     */
    InstallAction(final MainFrame frame) {
        super();
        this.frame = frame;
        putValue(NAME, Messages.getString("menu.tools.install"));
        putValue("IMAGE", ImageCache.getImage("action_install.png"));
    }

    /**
     * Called when the install menu item is selected.
     * @param event triggered event
     */
    public final void actionPerformed(final ActionEvent event) {
        InstallDialog chooser = new InstallDialog(frame);
        int response = chooser.showDialog(frame.getParent());
        if (response == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // The chosen directory is remembered, so FileChooserDialog opens there next time.
            Config.setInstallPath(chooser.getCurrentDirectory().toString());
            final Version checkVersion = new Version(4, 18, 1800);
            Version os = frame.model.getServer().getVersion();
            // Devices older than version 4.18.1800, or running windows mobile, get a file copy
            // rather than a streamed install.
            boolean byFile = os.compareTo(checkVersion) < 0
                || frame.model.isKnown("windows mobile");

            if (byFile == false) {
                // Silent installs use the file copy even on newer devices, so no progress bar is
                // shown.
                if (chooser.isSilent()) {
                    installFile(file);
                    return;
                }
                
                // Install stays disabled until onComplete or onError enables it again.
                frame.installAction.setEnabled(false);
                try {
                    frame.showProgressBar();
                    
                    ScreenAccess product =
                        frame.model.getScreenAccess();

                    String displayName = file.getName();
        
                    File local = new File(file.getAbsolutePath());
                    DataInputStream in =
                        new DataInputStream(new FileInputStream(local));
        
                    // The whole file is read into memory. The (int) cast limits sizes to
                    // Integer.MAX_VALUE bytes.
                    byte[] array = new byte[(int) local.length()];
                    try {
                        in.readFully(array);
                    } finally {
                        in.close();
                    }
                    // From here, progress and the result arrive through this listener.
                    product.install(array, displayName, this);
        
                } catch (IOException f) {
                    // If the read fails, the stream is closed and the error is reported with the
                    // file path.
                    InstallAction.this.onError(file.toString());
                }
            } else {
                installFile(file);
            }
        }
    }
    
    /**
     * Copies the file to the remote install directory.
     * @param file local file
     */
    private void installFile(File file) {
        try {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The remote path is the configured directory with the file name appended directly, so
            // the directory text must end with its separator.
            String remoteDir = Messages.getString("remote.install.dir") + file.getName();
            frame.model.getScreenAccess().copyFile(file.getAbsolutePath(), remoteDir);
        } catch (Exception t) {
            frame.showMessage(Messages.getString("error.install.title"),
                    MessageFormat.format(
                        Messages.getString("error.install.msg"), file));
        } finally {
            // The wait cursor is always restored, including after a failure.
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Called when the install action completes.
     */
    public final void onComplete() {
        frame.pauseThenHideProgress();
        frame.installAction.setEnabled(true);
    }

    /**
     * Called when an error is encountered during the install.
     * @param message error message text
     */
    public final void onError(final String message) {
        frame.hideProgressBar();
        frame.installAction.setEnabled(true);

        frame.showMessage(Messages.getString("error.install.title"),
            MessageFormat.format(
                Messages.getString("error.install.msg"), message));
    }

    /**
     * Updates the progress bar to reflect the current completed percentage.
     *
     * @param value completed percentage
     */
    public final void onProgress(final double value) {
        frame.setProgress(value);
    }

}
