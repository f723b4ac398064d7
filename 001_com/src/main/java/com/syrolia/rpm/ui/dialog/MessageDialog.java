package com.syrolia.rpm.ui.dialog;

import com.syrolia.rpm.ui.HtmlPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Generic dialog with image, text and ok button.
 * <p>
 * Check the "result" client property to find out whether the dialog was
 * accepted.
 */
public class MessageDialog extends NoteDialog {
    /**
     * Any value other than ERROR or WARNING falls back to the info icon.
     */
    public static int INFO = 1, WARNING = 2, ERROR = 3;
    
    private int level;
    
    JButton okButton;

    /**
     * Creates a new message dialog with ok button.
     * 
     * @param title The dialog title text
     * @param message The dialog message text
     * @param level The level of the dialog: ERROR, WARNING, INFO
     */
    public MessageDialog(String title, String message, int level) {
        this.level = level;
        if (this.level == ERROR)
            setImage("error_icon.png"); // error
        else if (this.level == WARNING)
            setImage("warn_icon.png"); // warning
        else
            setImage("info_icon.png"); // info
        setText(title);
        
        // format
        if (message == null)
            message = "";
        // Newlines become HTML line breaks because the text is rendered as HTML; a null message is
        // treated as empty first.
        message = message.replaceAll("\n", "<br>");
        String html = "<p style=\"font-family: sans-serif;font-size: 14pt;margin-top: 0;\">" 
            + message + "</font></p>";

        // show message area
        JPanel panel = getPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new HtmlPane(html), BorderLayout.CENTER);

        // create buttons panel
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttons.setOpaque(false);
        // Called from the constructor, so subclass overrides run before the subclass's own fields
        // are initialized; they must not depend on those fields.
        addButtons(buttons);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Adds the dialog buttons; subclasses override this to add their own.
     */
    protected void addButtons(JPanel buttons) {
        // add base dialog button
        buttons.add(okButton = new TextButton(new OkAction(this)));
    }

    @Override
    public void reset() {
        super.reset();
        getRootPane().setDefaultButton(okButton);
    }
    
}
