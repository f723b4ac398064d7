package com.syrolia.rpm.debuglog.ui;

import com.syrolia.log.Log;
import com.syrolia.rsf.client.registry.Device;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Tab that shows a log file and copies its content to a local file.
 */
public final class LogFileTab extends LogTab {

    private String name;
    private JTextArea textArea;
    private File file;
    private Device device;
    private FileOutputStream stream;

    /**
     * Constructs the tab for the given log name and opens its backing
     * file in the given directory.
     */
    public LogFileTab(Device device, File logs, String name) throws FileNotFoundException {
        String fileName;

        this.device = device;
        this.name = name;
        textArea = new JTextArea();

        //create the log directory if needed
        if (!logs.exists()) {
            logs.mkdirs();
        }

        //strip path name, only leave file part
        fileName = name.replace("/", "\\");
        // Both separators are normalised to a backslash and everything up to the last one is
        // dropped, so "a/b\\c.csv" becomes "c.csv".
        fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
        fileName = fileName.replaceAll("\\\\", "_");

        //the file name is prefixed with the registry id
        file = new File(logs, this.device.getUniqueId() + "_" + fileName);
        // Opening the stream truncates any earlier file of the same name.
        stream = new FileOutputStream(file);

        setLayout(new BorderLayout());
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    @Override
    public String getTitle() {
        return name;
    }

    /**
     * Appends text to the view and writes it to the backing file, if open.
     *
     * @param data the received log data
     */
    @Override
    public void log(String data) {
        textArea.append(data);
        // The caret is moved to the end so the view follows new output.
        textArea.setCaretPosition(textArea.getDocument().getLength());

        //log to backing file, if stream is present
        if (stream != null) {
            try {
                // getBytes uses the default charset. A write error is logged and does not stop the
                // display.
                stream.write(data.getBytes());
                stream.flush();
            } catch (IOException ioe) {
                Log.severeWithCause("Log file write error", ioe);
            }
        }
    }

    /**
     * Clears the view and the log file.
     */
    @Override
    public void clear() {
        textArea.setText("");
        if (stream != null) {
            try {
                stream.close();
                // Closing, deleting and reopening empties the file. If reopening fails, the stream
                // stays closed but not null.
                file.delete();
                stream = new FileOutputStream(file);
            } catch (IOException ioe) {
                Log.severeWithCause("Error in Clear", ioe);
            }
        }
    }

    @Override
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioe) {
                Log.severeWithCause("Closing Log stream failed", ioe);
            }
            // After close, log still updates the view but no longer writes to the file.
            stream = null;
        }
    }

    public String getFileBaseName() {
        int index;
        String baseName = name;

        // Only backslashes count as separators here, unlike in the constructor.
        if ((index = name.lastIndexOf("\\")) != -1) {
            baseName = baseName.substring(index + 1);
        }

        return baseName;
    }
}
