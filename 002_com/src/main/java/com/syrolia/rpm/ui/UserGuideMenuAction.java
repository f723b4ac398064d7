package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * Response to help > user guide menu item.
 */
final class UserGuideMenuAction extends AbstractAction {

    /**
     * Main Frame reference.
     */
    private MainFrame frame;

    /**
     * Constructor.
     * @param frame main window
     */
    UserGuideMenuAction(final MainFrame frame) {
        super();
        this.frame = frame;
        putValue(NAME, Messages.getString("menu.help.userguide"));
        // "IMAGE" is a key of this application, not a Swing icon key, so only code that reads
        // "IMAGE" shows this image.
        putValue("IMAGE", ImageCache.getImage("action_help.png"));
    }

    /**
     * Called when the user selects the help > user guide menu item.
     * @param event triggered event
     */
    public final void actionPerformed(final ActionEvent event) {
        // A configured path takes precedence over the guide bundled with the application.
        if (Config.getPath() != null) {
            // The configured path is opened as given, with no check that it exists.
            Platform.openUrl(Config.getPath());
        } else {
            // The resource path comes from the messages file and is resolved relative to this
            // class.
            URL url = getClass().getResource(
                Messages.getString("userguide.url"));
            // A null result means the guide is not bundled, and an error message is shown instead.
            if (url != null) {
                // The bundled resource is opened through its URL string, so a guide inside a jar
                // opens through a jar URL.
                Platform.openUrl(url.toString());
            } else {
                // The error goes through the main frame so it appears over the main window.
                frame.showMessage(Messages.getString("userguide.error.title"),
                        Messages.getString("userguide.error.msg"));
            }
        }
    }
}
