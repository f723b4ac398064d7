/*
 * Builds the about dialog: an HTML page loaded from the application's data path, a background
 * image that fixes the panel's preferred size, and a centred close button whose action accepts the
 * panel, so a hosting DialogHost dismisses it.
 */
package com.syrolia.rpm.ui.dialogs;

import java.io.IOException;

import javax.swing.JButton;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.ui.HtmlPane;

public final class AboutPanel
extends BasePanel {

    private static final String aboutPagePath = AppInfo.getDataPath() + "/about.html";

    JButton closeButton;

    public AboutPanel() {
        try {
            HtmlPane pane = new HtmlPane(getClass().getResource(aboutPagePath));
            
            add(pane);
            // JComponent has no layout manager by default, so each child of this panel is placed
            // with absolute bounds.
            pane.setBounds(33, 108, 343, 164);
            
        } catch (IOException e) {
            // If the page cannot be loaded, the panel is still shown, with its background and
            // close button but no text.
            Log.severeWithCause("Failed to load resource", e);
        }
        
        // This must run before the button is placed, because it sets the preferred size used to
        // centre the button.
        setBackgroundImage("about_bg.png");
        
        closeButton = new TextButton(new CloseAction(this));
        add(closeButton);
        
        // Centres the button horizontally; for example, a 400-wide panel and a 97-wide button give
        // x = 151.
        closeButton.setBounds(
                (getPreferredSize().width - closeButton.getPreferredSize().width) / 2,
                284, 
                closeButton.getPreferredSize().width,
                closeButton.getPreferredSize().height
        );
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Set in onShow because the root pane exists only after DialogHost has added this panel to
        // its hierarchy.
        getRootPane().setDefaultButton(closeButton);
    }

}
