/*
 * Message dialog: picks an icon from the type, shows the title in the painted header and the text
 * as HTML in the content area, and lays out buttons in a left-aligned row below. Subclasses
 * override addButtons to supply other buttons. onShow makes okButton the default button.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.syrolia.rpm.ui.HtmlPane;

public class MessagePanel
extends ContentPanel {

    public static int TYPE_INFO = 1;
    public static int TYPE_WARN = 2;
    public static int TYPE_ERROR = 3;
    
    private int type;

    JButton okButton;

    public MessagePanel(String title, String text, int type) {
        super();
        this.type = type;

        // Any type other than TYPE_ERROR or TYPE_WARN, including 0, falls back to the info icon.
        if (this.type == TYPE_ERROR) {
            setImage("error_icon.png");
        } else if (this.type == TYPE_WARN) {
            setImage("warn_icon.png");
        } else {
            setImage("info_icon.png");
        }
        
        setText(title);
        
        String 
        message = text != null ? text : "";
        
        // HTML ignores raw line breaks, so "a\nb" is turned into "a<br>b" to show on two lines.
        message = message.replaceAll("\n", "<br>");

        
        String markup = "<p style=\"font-family: sans-serif;" +
        		"font-size: 14pt;" +
        		"margin-top: 0;\">" + message + "</font></p>";
        
        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        HtmlPane messageLabel = new HtmlPane(markup);
        contentPanel.add(messageLabel, BorderLayout.CENTER);
        
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);
        // Called from this constructor, so an overriding addButtons runs before the subclass's own
        // constructor body; TrialExpiredPanel's key is still null at that point.
        addButtons(buttonsPanel);
        contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
    }
    
    protected void addButtons(JPanel panel) {
        okButton = new TextButton(new OkAction(this));
        panel.add(okButton); 
    }
    
    @Override
    public void onShow() {
        super.onShow();
        // If a subclass's addButtons does not set okButton, null is passed here and no default
        // button remains until that subclass's onShow sets one.
        getRootPane().setDefaultButton(okButton);
    }

}
