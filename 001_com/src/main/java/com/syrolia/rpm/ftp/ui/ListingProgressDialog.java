package com.syrolia.rpm.ftp.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Non-modal dialog with a progress bar, a message and a button
 * for the given action
 */
public final class ListingProgressDialog extends JDialog {

    private JProgressBar progressBar = new JProgressBar();
    private JLabel messageLabel = new JLabel();
    private JButton cancelButton;

    public ListingProgressDialog(JFrame owner, Action cancelAction) {
        // false makes the dialog non-modal so the caller keeps running while progress updates.
        super (owner, false);
        cancelButton = new JButton(cancelAction);
        layoutComponents();
    }

    public final BoundedRangeModel getProgressModel() {
        return progressBar.getModel();
    }

    public final void setMessage(String message) {
        messageLabel.setText(message);
    }

    private void layoutComponents() {
        GridBagLayout gb = new GridBagLayout();
        Object[][] dialogComponents = {
            {progressBar, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0)},
            {messageLabel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0)},
            {cancelButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0)},
        };

        this.setLayout(gb);
        for (int i = 0; i < dialogComponents.length; i++) {
            // The cast assumes every element in the table is a JComponent.
            JComponent current = (JComponent)dialogComponents[i][0];
            gb.setConstraints(current, (GridBagConstraints)dialogComponents[i][1]);
            this.add(current);
        }
    }
}
