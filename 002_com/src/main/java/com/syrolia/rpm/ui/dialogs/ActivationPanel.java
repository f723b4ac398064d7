/*
 * Activation form drawn on the note background: a read-only imei field, an editable code field and
 * a row of three buttons, all placed with SpringLayout inside the content area. Each of the three
 * actions keeps a reference back to this panel and reads or writes its package-private fields.
 * ActivateAction stores the entered code in code, which getCode returns after the dialog closes.
 * onShow resets focus, enabling and the default button each time the panel is shown.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

public final class ActivationPanel 
extends ContentPanel {

    /**
     * Displayed as plain text with no border and no opaque fill, in 24-point sans-serif;
     * BuyNowAction reads its text to build the purchase link.
     */
    JTextField imeiField;
    /**
     * Its preferred width comes from the 18 columns; activateAction listens to its document to
     * toggle enabling.
     */
    JTextField codeField;
    /**
     * Written only by ActivateAction; it stays null until the user activates at least once.
     */
    String code;
    ActivateAction activateAction;
    JButton activateButton;

    private TrialAction trialAction;
    private BuyNowAction buyAction;
    
    public ActivationPanel(String imei) {
        setText(Messages.getString("activation.title"));
        setImage("license_icon.png");

        activateAction = new ActivateAction(this);
        trialAction = new TrialAction(this);
        buyAction = new BuyNowAction(this);

        imeiField = new JTextField();
        imeiField.setEditable(false);
        imeiField.setBorder(null);
        imeiField.setText(imei);
        imeiField.setFont(new Font("SansSerif", Font.PLAIN, 24));
        imeiField.setOpaque(false);
        
        codeField = new JTextField(18);
        // Registered before any text is typed, so every insert or removal re-checks the
        // five-character minimum.
        codeField.getDocument().addDocumentListener(activateAction);

        JPanel panel = getContentPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);

        JLabel imeiLabel = new JLabel(Messages.getString("activation.imei"));
        imeiLabel.setFont(Platform.getBodyFont());
        panel.add(imeiLabel);
        panel.add(imeiField);

        JLabel codeLabel = new JLabel(Messages.getString("activation.code"));
        codeLabel.setFont(Platform.getBodyFont());
        panel.add(codeLabel);
        panel.add(codeField);
        
        activateButton = new TextButton(activateAction);
        activateButton.setToolTipText(Messages.getString("activation.activate.descr"));
        panel.add(activateButton);
        
        TextButton buyNowButton = new TextButton(buyAction);
        buyNowButton.setToolTipText(Messages.getString("activation.buynow.descr"));
        panel.add(buyNowButton);

        TextButton demoButton = new TextButton(trialAction);
        demoButton.setToolTipText(Messages.getString("activation.trial.descr"));
        panel.add(demoButton);
        
        // Vertical stack from the top-left corner: imei label, imei field 5 px below it, code
        // label 5 px below that, then code field 5 px lower, all aligned to the imei label's left
        // edge.
        layout.putConstraint(SpringLayout.WEST, imeiLabel, 0, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, imeiLabel, 0, SpringLayout.NORTH, panel);

        layout.putConstraint(SpringLayout.WEST, imeiField, 0, SpringLayout.WEST, imeiLabel);
        layout.putConstraint(SpringLayout.NORTH, imeiField, 5, SpringLayout.SOUTH, imeiLabel);
        
        layout.putConstraint(SpringLayout.WEST, codeLabel, 0, SpringLayout.WEST, imeiLabel);
        layout.putConstraint(SpringLayout.NORTH, codeLabel, 5, SpringLayout.SOUTH, imeiField);
        
        layout.putConstraint(SpringLayout.WEST, codeField, 0, SpringLayout.WEST, imeiLabel);
        layout.putConstraint(SpringLayout.NORTH, codeField, 5, SpringLayout.SOUTH, codeLabel);
        // On non-Mac platforms the code field is stretched to the imei field's right edge; on Mac
        // it keeps its 18-column preferred width.
        if (!Platform.isMac) {
            layout.putConstraint(SpringLayout.EAST, codeField, 0, SpringLayout.EAST, imeiField);
        }

        // Bottom row: activate sits at the left edge, and buy and trial each start 10 px right of
        // the button before them.
        layout.putConstraint(SpringLayout.WEST, activateButton, 0, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.SOUTH, activateButton, 0, SpringLayout.SOUTH, panel);

        layout.putConstraint(SpringLayout.WEST, buyNowButton, 10, SpringLayout.EAST, activateButton);
        layout.putConstraint(SpringLayout.SOUTH, buyNowButton, 0, SpringLayout.SOUTH, panel);

        layout.putConstraint(SpringLayout.WEST, demoButton, 10, SpringLayout.EAST, buyNowButton);
        layout.putConstraint(SpringLayout.SOUTH, demoButton, 0, SpringLayout.SOUTH, panel);
    }
    
    
    @Override
    public final void onShow() {
        super.onShow();
        codeField.requestFocusInWindow();
        // Disabled on every show until the document listener sees five characters; both actions
        // clear the field, so it starts empty.
        activateAction.setEnabled(false);
        // Pressing Enter triggers activate.
        getRootPane().setDefaultButton(activateButton);
    }


    /**
     * Returns the trimmed code from the last activation, or null if the user has never activated.
     */
    public final String getCode() {
        return code;
    }

}
