package com.syrolia.rpm.debuglog.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A {@link ChangeListener} for tab events.
 */
final class TabChangeListener implements ChangeListener {
    private DebugLogWindow window;
    
    /**
     * Creates a new {@link TabChangeListener}.
     * 
     * @param window    The target {@link DebugLogWindow}.
     */
    TabChangeListener(DebugLogWindow window) {
        this.window = window;
    }
    
    /** {@inheritDoc} */
    public final void stateChanged(ChangeEvent event) {
        LogTabbedPane tabs = (LogTabbedPane)event.getSource();
        boolean enabled = 
            tabs.indexOfComponent(window.panicTab) != tabs.getSelectedIndex();
        
        // The detach action is turned off while the panic tab is selected and on for every other
        // tab, so the panic tab itself can never be detached.
        window.detachAction.setEnabled(enabled);
    }
    
}
