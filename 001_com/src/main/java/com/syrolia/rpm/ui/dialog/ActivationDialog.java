/*
 * Lays out the activation dialog. It shows the device IMEI, a code entry field, and activate,
 * buy-now and trial buttons on a note background. ActivateAction watches the code field and writes
 * the trimmed code into the code field of this class. BuyNowAction reads the IMEI field, and each
 * button ends in accept or reject. A caller reads getCode() after an accepted result. reset() is
 * meant to run each time the dialog is shown, so that activation starts disabled until a code is
 * typed.
 */
package com.syrolia.rpm.ui.dialog;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * Dialog to enter the activation code.
 */
public final class ActivationDialog extends NoteDialog {
    /**
     * Read by BuyNowAction to build the purchase link.
     */
    JTextField imeiField;
    JTextField codeField;
    /**
     * Written only by ActivateAction just before accepting; it stays null until the first
     * activation.
     */
    String code;
    ActivateAction activateAction;
    JButton activateButton;

    // Organization: IMEI & entry field, activate, buy now and trial buttons

    private TrialAction trialAction;
    private BuyNowAction buyAction;
    
    public ActivationDialog(String imei) {
	setText(Messages.getString("activation.title"));
	setImage("license_icon.png");
	
	// The actions must exist before the listener registration and the buttons below use them.
	activateAction = new ActivateAction(this);
	trialAction = new TrialAction(this);
	buyAction = new BuyNowAction(this);
	
	// IMEI field
	imeiField = new JTextField();
	// Read-only, borderless and transparent, with a large font, so the IMEI reads like a label but
	// stays a text field.
	imeiField.setEditable(false);
	imeiField.setBorder(null);
	imeiField.setText(imei);
	imeiField.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
	imeiField.setOpaque(false);
	
	// code entry field
	codeField = new JTextField(18);
	// Every insert or removal in the code field re-evaluates whether Activate is enabled.
	codeField.getDocument().addDocumentListener(activateAction);
	
	// layout
	JPanel panel = getPanel();
	// SpringLayout places each component relative to the panel or to a sibling, set by the
	// constraints below.
	SpringLayout layout = new SpringLayout();
	panel.setLayout(layout);
	
	// IMEI label & field
	JLabel imeiLabel = new JLabel(Messages.getString("activation.imei"));
	imeiLabel.setFont(Platform.getBodyFont());
	panel.add(imeiLabel);
	panel.add(imeiField);
	
	// code label & field
	JLabel codeLabel = new JLabel(Messages.getString("activation.code"));
	codeLabel.setFont(Platform.getBodyFont());
	panel.add(codeLabel);
	panel.add(codeField);
	
	// buttons
	activateButton = new TextButton(activateAction);
	activateButton.setToolTipText(Messages.getString("activation.activate.descr")); //$NON-NLS-1$
	panel.add(activateButton);
	JButton buyButton = new TextButton(buyAction);
	buyButton.setToolTipText(Messages.getString("activation.buynow.descr")); //$NON-NLS-1$
	panel.add(buyButton);
	JButton trialButton = new TextButton(trialAction);
	trialButton.setToolTipText(Messages.getString("activation.trial.descr")); //$NON-NLS-1$
	panel.add(trialButton);
	
	// IMEI label & field constraints
	layout.putConstraint(SpringLayout.WEST, imeiLabel, 0, SpringLayout.WEST, panel);
	layout.putConstraint(SpringLayout.NORTH, imeiLabel, 0, SpringLayout.NORTH, panel);
	layout.putConstraint(SpringLayout.WEST, imeiField, 0, SpringLayout.WEST, imeiLabel);
	// The labels and fields stack downward from the panel's top-left corner, 5 pixels apart.
	layout.putConstraint(SpringLayout.NORTH, imeiField, 5, SpringLayout.SOUTH, imeiLabel);

	// code label & field constraints
	layout.putConstraint(SpringLayout.WEST, codeLabel, 0, SpringLayout.WEST, imeiLabel);
	layout.putConstraint(SpringLayout.NORTH, codeLabel, 5, SpringLayout.SOUTH, imeiField);
	layout.putConstraint(SpringLayout.WEST, codeField, 0, SpringLayout.WEST, imeiLabel);
	layout.putConstraint(SpringLayout.NORTH, codeField, 5, SpringLayout.SOUTH, codeLabel);
	// On macOS the code field keeps the width of its 18 columns instead of stretching to the right
	// edge of the IMEI field.
	if (!Platform.isMac) {
	    // make the code field as wide as the IMEI field
	    layout.putConstraint(SpringLayout.EAST, codeField, 0, SpringLayout.EAST, imeiField);
	}
	
	// button constraints
	layout.putConstraint(SpringLayout.WEST, activateButton, 0, SpringLayout.WEST, panel);
	// All three buttons sit on the panel's bottom edge, left to right, with 10 pixel gaps.
	layout.putConstraint(SpringLayout.SOUTH, activateButton, 0, SpringLayout.SOUTH, panel);
	layout.putConstraint(SpringLayout.WEST, buyButton, 10, SpringLayout.EAST, activateButton);
	layout.putConstraint(SpringLayout.SOUTH, buyButton, 0, SpringLayout.SOUTH, panel);
	layout.putConstraint(SpringLayout.WEST, trialButton, 10, SpringLayout.EAST, buyButton);
	layout.putConstraint(SpringLayout.SOUTH, trialButton, 0, SpringLayout.SOUTH, panel);
    }

    @Override
    public final void reset() {
	super.reset();
	codeField.requestFocusInWindow();
	// The code field may be empty when the dialog reopens, so activation starts disabled until the
	// listener sees five characters.
	activateAction.setEnabled(false);
	// Enter triggers Activate, but only once the action is enabled.
	getRootPane().setDefaultButton(activateButton);
    }

    public final String getCode() {
	return code;
    }
}
