/*
 * Shows timestamped panic messages in a scrolling text area. The constructor builds its date
 * formatter from the bundle key log.tab.dateformat, so a bundle without that key fails at
 * construction. appendEntry turns an entry such as "boom" into "<time> boom" plus a newline, then
 * moves the caret to the end so the view follows the newest text.
 */
package com.syrolia.rpm.debuglog.ui;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class PanicTab extends LogTab {

    /**
     * Resource bundle for the log window, used for the tab title and date format.
     */
    private ResourceBundle bundle;
    /**
     * Formatter used to convert Date instances into date-time strings.
     */
    private SimpleDateFormat dateFormat;
    private JTextArea textArea;

    public PanicTab(ResourceBundle bundle) {
        this.bundle = bundle;

        dateFormat = new SimpleDateFormat(this.bundle.getString("log.tab.dateformat"));
        textArea = new JTextArea();

        setLayout(new BorderLayout());
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        return bundle.getString("log.tab.panics");
    }

    public void appendEntry(Date timestamp, String entry) {
        StringBuffer buffer;

        buffer = new StringBuffer(dateFormat.format(timestamp));
        buffer.append(" ").append(entry).append("\n");

        textArea.append(buffer.toString());
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }

    @Override
    public void clear() {
        textArea.setText("");
    }

    /**
     * Nothing to release, since unlike LogFileTab this tab writes to no backing file.
     */
    @Override
    public void close() {
    }
}
