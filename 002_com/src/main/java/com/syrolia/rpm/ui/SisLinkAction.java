package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * This action opens the location of the installation package.
 */
final class SisLinkAction extends AbstractAction {
    
    /**
     * @param panel owning panel, not used
     */
    SisLinkAction(IdlePanel panel) {
    }
    
    /**
     * Opens the configured package location; on Mac OS X the dedicated
     * address is used, elsewhere the bundled resource.
     */
    public final void actionPerformed(ActionEvent e) {
        // On Mac the text of "symbian.sis.url.osx" is opened as an address; elsewhere
        // "symbian.sis.url" names a classpath resource.
        if (Platform.isMac) {
            Platform.openUrl(Messages.getString("symbian.sis.url.osx"));
        } else {
            URL url = getClass().getResource(Messages.getString("symbian.sis.url"));
            // When the resource is missing nothing happens.
            if (url != null) {
                Platform.openUrl(url.toExternalForm());
            }
        }
    }
}
