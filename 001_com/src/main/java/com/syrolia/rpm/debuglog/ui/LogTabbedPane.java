package com.syrolia.rpm.debuglog.ui;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane that holds the log tabs.
 */
public final class LogTabbedPane extends JTabbedPane {
}
