package com.syrolia.rpm.ui;

import com.syrolia.log.Log;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.ui.dialogs.ResultListener;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Main window state when initializing the webserver.
 */
class UIStates$InitState extends State implements ResultListener {

    /**
     * Main window.
     */
    final ApiMainWindow frame;

    /**
     * Constructor.
     * @param frame main window
     */
    UIStates$InitState(final ApiMainWindow frame) {
        super();
        this.frame = frame;
    }

    /**
     * Called when the init state is entered.
     * Tries to connect the web server.
     */
    @Override
    public final void enter() {
        // The init state reuses the idle title until a device is connected.
        frame.setTitle(MessageFormat.format(
                Messages.getString("window.title.idle"), AppInfo.getAppName()));
        
        frame.setMenuEnabled(Messages.getString("menu.view.quality"), false);
        frame.setMenuEnabled(Messages.getString("menu.view.orientation"), false);
        frame.keyEventsAction.setEnabled(false);
        frame.compactAction.setEnabled(false);
        frame.screenshotAction.setEnabled(false);
        frame.recordAction.setEnabled(false);
        frame.pauseAction.setEnabled(false);
        frame.installAction.setEnabled(false);
        frame.keymapAction.setEnabled(false);
        
        frame.mainPanel.getToolbar().getSlider().setEnabled(false);
        
        frame.mainPanel.getStatusBar().clear();
        frame.mainPanel.getStatusBar().setStatus(Messages.getString("ie.status.init"));

        try {
            // If the server cannot start, the failure is logged and reported later on the event
            // thread; the runnable gets this state, whose onResult exits.
            frame.model.startServer();
        } catch (Exception e) {
            Log.severeWithCause("Failed to start/connect server", e);
            // Deferring with invokeLater lets enter() return before the failure prompt is shown.
            SwingUtilities.invokeLater(new ConnectFailRunnable(this));
        }
    }

    /**
     * Switches to the idle state.
     */
    @Override
    public final void onEnter() {
        // Once the server is up, the model moves to idle and waits for devices.
        frame.model.setState(new UIStates$IdleState(frame));
    }

    /**
     * Called when the prompt is dismissed; exits the application.
     * @param success true if the prompt was confirmed
     */
    public final void onResult(final boolean success) {
        // Exits with -1 whatever the result, because nothing works without the server.
        System.exit(-1);
    }

}
