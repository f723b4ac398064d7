package com.syrolia.rpm.debuglog.ui;

import com.syrolia.rpm.debuglog.DebugLog;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.registry.Device;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Log window: it starts the DebugLog service lookup in open and tears everything down in close.
 */
public final class DebugLogWindow extends JFrame {

    /**
     * Action that detaches the selected log tab.
     */
    Action detachAction;
    /**
     * Toolbar with the log actions and the history combo box.
     */
    private JToolBar toolBar;
    /**
     * Tab container for the log tabs.
     */
    LogTabbedPane tabs;
    /**
     * Resource bundle that provides the window and log tab texts.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("debuglog");
    /**
     * Handle to the DebugLog core logic; connects to the log service.
     */
    DebugLog debugLog;
    /**
     * This tab is always present and receives the time-stamped messages.
     */
    PanicTab panicTab;
    /**
     * Directory where the log tab files are written.
     */
    private File logDir;
    private Device device;
    LogHistoryModel logHistory;
    private ConfigStore windowState;
    private boolean closed;

    /**
     * Builds the UI without connecting. open must be called before startTab, because debugLog is
     * null until then.
     */
    public DebugLogWindow(Image iconImage) {
        Action action;
        JComboBox logHistoryCombo;

        logHistory = new LogHistoryModel();
        logHistoryCombo = new JComboBox(logHistory);//this is the container for the UI combo box
        logHistoryCombo.addActionListener(new ComboActionListener(this));
        logHistoryCombo.setEditable(true);

        //window properties
        setTitle(bundle.getString("log.window.title"));
        setIconImage(iconImage);
        addWindowListener(new WindowCloseListener(this));

        // =================   toolbar buttons    ================

        toolBar = new JToolBar();
        toolBar.add(new AttachAction(this));

        action = new DetachAction(this);
        toolBar.add(action);
        // Detach starts disabled; the tab change listener is expected to enable it.
        detachAction = action;

        toolBar.add(new ClearLogAction(this));
        toolBar.add(logHistoryCombo);

        // ==================   tab container    =================

        tabs = new LogTabbedPane();
        tabs.addChangeListener(new TabChangeListener(this));
        tabs.setBorder(BorderFactory.createEmptyBorder(3, 6, 6, 6));

        //create the default panics tab
        panicTab = new PanicTab(bundle);
        // The panics tab is added first, so it sits at index 0.
        tabs.addTab(panicTab.getTitle(), panicTab);
    }

    public void open(File directory, ConnectionParams context, Device device, int deviceId) throws IOException {
        if (!directory.exists()) {
            // The mkdirs result is not checked; a failure shows up later when a tab file is
            // opened.
            directory.mkdirs();
        }

        logDir = directory;

        //copy the device reference for later use
        this.device = device;

        //load the last entered pathnames to show in the combobox
        windowState = new ConfigStore(context.host);

        //register last used paths
        logHistory.loadFrom(windowState);

        // The content pane is rebuilt so that calling open again does not add the components
        // twice.
        getContentPane().removeAll();
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        setBounds(windowState.loadBounds());

        debugLog = new DebugLog(new WindowLogListener(this));

        // The window becomes visible only when the protocol reports open, through
        // WindowLogListener.show.
        debugLog.start(context, deviceId);
    }

    public void close() {
        closed = true;
        setVisible(false);
        // This needs open to have run first, because windowState is null until then.
        logHistory.saveTo(windowState);
        windowState.saveBounds(getBounds());

        if (debugLog != null) {
            debugLog.stop();
        }

        // Tabs are closed from last to first so every index stays valid.
        for (int i = tabs.getComponentCount() - 1; i >= 0; i--) {
            LogTab tab = (LogTab) tabs.getComponentAt(i);
            tab.close();
        }

        WindowDisposer disposer = new WindowDisposer(this);
        // Disposal is deferred to a later event so that close can finish from within window or
        // service callbacks.
        SwingUtilities.invokeLater(disposer);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Requests the given log file from the core logger and opens a new tab
     * for it.
     */
    public void startTab(String file) {
        try {
            LogFileTab tab;

            //the input may be missing or empty
            if (file != null && file.length() > 0) {
                //send the request to the core logger
                debugLog.startFileLog(file);

                tab = new LogFileTab(device, logDir, file);
                tabs.addTab(tab.getFileBaseName(), tab);

                tabs.setSelectedComponent(tab);
                // The name enters the history only after the tab was created.
                logHistory.addEntry(file);
            }
        } catch (IOException ioe) {
            String text = MessageFormat.format(bundle.getString("log.start.err.msg"), file);
            String title = bundle.getString("log.start.err.title");
            JOptionPane.showMessageDialog(this, text, title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
