/*
 * Non-modal dialog with an overall progress bar, a per-file bar, a status line and a cancel button
 * built from the caller's action. Callers drive the bars through the returned range models and the
 * text through setStatus. showDialog clears the status, sizes and centers the dialog, shows it and
 * returns at once.
 */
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

public final class ProgressDialog extends JDialog {

    private JProgressBar totalProgress = new JProgressBar();
    private JProgressBar fileProgress = new JProgressBar();
    private JLabel statusLabel = new JLabel();
    private JButton cancelButton;

    public ProgressDialog(JFrame owner, Action cancelAction) {
	// Passing false makes the dialog non-modal, so showDialog does not block its caller.
	super(owner, false);
	this.cancelButton = new JButton(cancelAction);
	layoutComponents();
    }

    public final BoundedRangeModel getTotalProgressModel() {
	return totalProgress.getModel();
    }

    public final BoundedRangeModel getFileProgressModel() {
	return fileProgress.getModel();
    }

    public final void setStatus(String status) {
	statusLabel.setText(status);
     }

    public final void showDialog() {
	statusLabel.setText("");
	this.setSize(500, 150);
	this.setLocationRelativeTo(this.getParent());
	this.setVisible(true);
    }

    private void layoutComponents() {
	GridBagLayout layout = new GridBagLayout();
	this.setLayout(layout);
	Insets insets = new Insets(6, 6, 6, 6);
	// Each pair is a component and its grid constraints. The two bars and the status take rows 0
	// to 2 across both columns and stretch horizontally. The cancel button sits alone in column 1
	// of row 3, anchored to the bottom right at its own size.
	Object constraints[][] = {
	    {totalProgress, new GridBagConstraints(0, 0, 2, 1, 1.0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
		    insets, 0, 0)},
	    {fileProgress, new GridBagConstraints(0, 1, 2, 1, 1.0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
		    insets, 0, 0)},
	    {statusLabel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
		    insets, 0, 0)},
	    {cancelButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0,
                    GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, 
		    insets, 0, 0)}
	};
	JComponent component;
	for(int i=0; i < constraints.length; i++) {
	    // Every component in the table is a JComponent, so the cast holds.
	    component = (JComponent)constraints[i][0];
	    layout.setConstraints(component, (GridBagConstraints)constraints[i][1]);
	    this.add(component);
	}
    }
}
