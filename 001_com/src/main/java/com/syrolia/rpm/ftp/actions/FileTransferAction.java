package com.syrolia.rpm.ftp.actions;

import com.syrolia.rpm.ftp.DiskSpaceProvider;
import com.syrolia.rpm.ftp.dialogs.MainFrame;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Session;
import com.syrolia.rsf.client.registry.Device;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Tools menu action that opens the file transfer window on the open phone. It is enabled with the
 * other phone tools (the given action), and closes the window when they are disabled, as when the
 * phone is closed or the trial ends.
 */
public final class FileTransferAction extends AbstractAction {

    private JFrame frame;
    private Session model;
    private MainFrame window;

    public FileTransferAction(JFrame frame, Session model, Action tools) {
        super(Messages.getString("menu.tools.ftp"));
        this.frame = frame;
        this.model = model;
        setEnabled(tools.isEnabled());
        // Keeps this action's enabled state in step with the tools action, so disabling the tools
        // also closes the window through setEnabled.
        tools.addPropertyChangeListener(e -> {
            if ("enabled".equals(e.getPropertyName())) {
                setEnabled(Boolean.TRUE.equals(e.getNewValue()));
            }
        });
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only an open window is closed; disabling with no window does nothing more.
        if (!enabled && window != null && !window.isClosed()) {
            window.close();
        }
    }

    public final void actionPerformed(ActionEvent e) {
        Device device = model.getServer();
        // A second click brings the open window forward instead of opening a second connection.
        if (window != null && !window.isClosed()) {
            window.toFront();
        } else if (device != null && device.findService(DiskSpaceProvider.SERVICE_NAME) != null) {
            window = new MainFrame(frame.getIconImage(), device.getSerial());
            try {
                window.open(model.getAddress(), device.getUniqueId().intValue());
            } catch (IOException ex) {
                // The failed window is disposed, so isClosed turns true and the next click builds
                // a new one.
                window.dispose();
                JOptionPane.showMessageDialog(frame, ex.getLocalizedMessage(),
                        Messages.getString("ftp.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
