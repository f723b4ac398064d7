/*
 * Dialog listing the style's keys. It builds an HTML document with one table row per key (icon,
 * name, shortcut label) and shows it in a scrollable HtmlPane inside an enlarged content area,
 * with a close button below. The stylesheet and the row images resolve relative to the classpath
 * folder that holds keymap.css.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.ui.HtmlPane;
import com.syrolia.rpm.ui.style.Style;
import com.syrolia.rpm.ui.style.StyleElement;

public final class KeymapPanel 
extends ContentPanel {

    JButton closeButton;

    public KeymapPanel(Style style) {
        super();
        
        setBackgroundImage("options_bg.png");
        setText(Messages.getString("keymap.title"));
        setImage("keymap_icon.png");

        StringBuffer sb = new StringBuffer();
        sb.append("<html><head>\n");
        // External form of the stylesheet's URL, which ends in "/data/styles/keymap.css".
        String cssPath = 
            getClass().getResource("/data/styles/keymap.css").toExternalForm();
        // Cutting after the last slash gives the folder URL; for example,
        // "file:/app/data/styles/keymap.css" becomes "file:/app/data/styles/". As the base href,
        // it lets "keymap.css" and "images/…" resolve inside that folder.
        int lastSlash = cssPath.lastIndexOf('/');
        sb.append("<base href=\"" + 
                cssPath.substring(0, lastSlash + 1) + "\">\n");
        sb.append("<link rel=\"stylesheet\" href=\"keymap.css\" type=\"text/css\">\n");
        sb.append("</head><body><table>");
        // The column headers are fixed English text, while the title comes from Messages.
        sb.append("<tr><th>Icon</th><th>Key name</th><th>Shortcut key</th></tr>\n");
        
        for (StyleElement element : style.getKeys()) {
            sb.append("<tr>");
            // Each key's image name, name and label are inserted into the markup as given.
            sb.append("<td><img src=\"images/" + element.imageName + "\"></td>");
            sb.append("<td>" + element.name + "</td>");
            sb.append("<td>" + element.label + "</td>");
            sb.append("</tr>\n");
        }
        
        sb.append("</table></body></html>\n");
        
        HtmlPane editorPane = new HtmlPane(sb.toString());
        
        JScrollPane scrollPane = new JScrollPane(editorPane);
        // A 10 px empty bottom border separates the table from the button row.
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        // Both the scroll pane and its viewport are made non-opaque so that the background image
        // shows through.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        
        JPanel contentPanel = getContentPanel();
        // Height is raised from the default 160 to 300 so the table and the button row fit.
        contentPanel.setBounds(100, 90, 325, 300);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonsPanel.setOpaque(false);
        closeButton = new TextButton(new KeymapCloseAction(this));
        buttonsPanel.add(closeButton); 
        contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Pressing Enter closes the dialog.
        getRootPane().setDefaultButton(closeButton);
    }

}
