package com.syrolia.rpm.debuglog.ui;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This class asks for a log name and attaches a tab for it.
 */
final class AttachAction extends AbstractAction {

    /**
     * Window that receives the entered log name.
     */
    private DebugLogWindow window;

    /**
     * Constructs the action and sets its icon and tooltip.
     */
    AttachAction(DebugLogWindow window) {
        super();
        this.window = window;
        URL url;

        url = getClass().getResource("/graphics/application_add.png");
        // A missing icon resource gives a null URL here.
        putValue("SmallIcon", new ImageIcon(url));
        putValue("ShortDescription", window.bundle.getString("log.attach.desc"));
    }

    /**
     * Shows a dialog that asks for the log file name and passes the
     * name to DebugLogWindow.startTab.
     */
    public void actionPerformed(ActionEvent ae) {
        String file =
                JOptionPane.showInputDialog(window,
                window.bundle.getString("log.attach.msg"),
                window.bundle.getString("log.attach.title"),
                JOptionPane.QUESTION_MESSAGE);

        // A cancelled dialog returns null, which startTab ignores.
        window.startTab(file);
    }
}
