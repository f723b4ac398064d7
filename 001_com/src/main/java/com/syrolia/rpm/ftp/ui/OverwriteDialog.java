/*
 * Modal dialog that asks whether to overwrite an existing entry and returns the chosen code: 0
 * yes, 1 yes to all, 2 no, 3 cancel, or 4 when no button has set a result. askOverwrite fills in
 * the message, shows the dialog and blocks until a button action stores its code and disposes the
 * dialog. The result stays set until resetResult or the next button press.
 */
package com.syrolia.rpm.ftp.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ftp.RemoteEntry;

public class OverwriteDialog extends JDialog {

    private JLabel iconLabel = new JLabel();
    private JLabel messageLabel = new JLabel();
    int result = 4;

    private Action yesAction = new YesAction(this);
    private Action noAction = new NoAction(this);
    private Action yesAllAction = new YesAllAction(this);
    private Action cancelAction = new CancelAction(this);

    public OverwriteDialog(JFrame parentFrame) {
	super(parentFrame, Messages.getString("ui.overwrite.title"), true);
	// The window's close control does nothing, so only the four buttons end the dialog.
	super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
	iconLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
	iconLabel.setBorder(BorderFactory.createEmptyBorder(6,24,6,24));
	JButton btnNo = new JButton(noAction);
	JPanel buttonPanel = new JPanel(new GridLayout(1, 4, 6, 1));
	buttonPanel.add(new JButton(yesAction));
	buttonPanel.add(btnNo);
	buttonPanel.add(new JButton(yesAllAction));
	buttonPanel.add(new JButton(cancelAction));
	JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	contentPanel.add(buttonPanel);
	this.getContentPane().setLayout(new BorderLayout());
	this.getContentPane().add(messageLabel, BorderLayout.WEST);
	this.getContentPane().add(iconLabel, BorderLayout.CENTER);
	this.getContentPane().add(contentPanel, BorderLayout.SOUTH);
	// Pressing Enter picks No.
	this.getRootPane().setDefaultButton(btnNo);
    }

    public final int askOverwrite(RemoteEntry entry) {
	// The message goes into the icon label, beside the question icon, and the message label stays
	// empty.
	iconLabel.setText(MessageFormat.format(Messages.getString("ui.overwrite.exists"), entry.getDisplayName()));
	this.setSize(400, 150);
	this.setLocationRelativeTo(this.getParent());
	// This call blocks because the dialog is modal, and it returns once a button has disposed the
	// dialog.
	this.setVisible(true);
	return result;
    }

    public final int getResult() {
	return result;
    }

    public final void resetResult() {
	result = 4;
    }

    public static void main(String argh[]) {
	// Shows the dialog for a sample entry; the call blocks until a button is pressed.
	JFrame f = new JFrame();
	new OverwriteDialog(f).askOverwrite(
		       new FileEntry(new File("test", "foo.txt")));
	    
    }
}
