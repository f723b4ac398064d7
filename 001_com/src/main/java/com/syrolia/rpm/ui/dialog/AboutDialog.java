/*
 * Shows the about dialog: an HTML pane loaded from the application data path, a background image
 * and a centred close button.
 */
package com.syrolia.rpm.ui.dialog;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.ui.HtmlPane;

import java.io.IOException;

import javax.swing.JButton;

/**
 * Dialog showing information about the application.
 */
public final class AboutDialog extends BaseDialog {
    private static final String LICENSE_TEXT = AppInfo.getDataPath() + "/about.html";

    JButton okButton;

    public AboutDialog() {
        try {
            // If the resource cannot be loaded, the error is logged and the dialog is shown
            // without its text pane.
            HtmlPane html = new HtmlPane(getClass().getResource(LICENSE_TEXT));
            add(html);
            html.setBounds(33, 108, 343, 164);
        } catch (IOException e) {
            Log.severeWithCause("Failed to load resource", e);
        }
        // This must come before the button is placed, because setBackgroundImage sets the
        // preferred size that the centring below reads.
        setBackgroundImage("about_bg.png"); // about background

        // close button
        okButton = new TextButton(new CloseAction(this));
        add(okButton);
        // Centres the button horizontally. For example, a 420 pixel wide background and a 97 pixel
        // button give x = (420 - 97) / 2 = 161.
        okButton.setBounds((getPreferredSize().width - okButton.getPreferredSize().width) / 2,
                284,
                okButton.getPreferredSize().width, okButton.getPreferredSize().height);
    }
    
    @Override
    public final void reset() {
        super.reset();
        // Makes Enter press the close button each time the dialog is shown.
        getRootPane().setDefaultButton(okButton);
    }
}
