package com.syrolia.rpm.ui;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.ui.dialogs.ResultListener;
import com.syrolia.rpm.ui.dialogs.TrialExpiredPanel;

import java.text.MessageFormat;

/**
 * Shows the expired state.
 */
class UIStates$ExpiredState extends State implements ResultListener {

    /**
     * Main window.
     */
    private ApiMainWindow frame;

    /**
     * Serial passed to the expired notice.
     */
    private String licenseKey;

    /**
     * Constructor.
     * @param frame main window
     * @param licensekey serial passed to the expired notice
     */
    UIStates$ExpiredState(final ApiMainWindow frame, final String licensekey) {
        super();
        this.frame = frame;
        this.licenseKey = licensekey;
    }

    /**
     * Called when the expired state is entered.
     */
    @Override
    public final void enter() {
        // The expired notice reuses the idle title, since no device name is shown in this state.
        frame.setTitle(MessageFormat.format(
                Messages.getString("window.title.idle"), AppInfo.getAppName()));

        frame.setMenuEnabled(Messages.getString("menu.view.quality"), false);
        frame.setMenuEnabled(Messages.getString("menu.view.orientation"), false);
        frame.keyEventsAction.setEnabled(false);
        frame.compactAction.setEnabled(false);
        frame.screenshotAction.setEnabled(false);
        // Both actions are disabled so nothing can act on the device while the notice is up.
        frame.recordAction.setEnabled(false); frame.installAction.setEnabled(false);
        frame.keymapAction.setEnabled(false);
        frame.pauseAction.setEnabled(false);

        frame.mainPanel.getToolbar().getSlider().setEnabled(false);

        frame.mainPanel.getStatusBar().clear();
        // An empty status replaces any connection text left by the previous state.
        frame.mainPanel.getStatusBar().setStatus("");

        final TrialExpiredPanel panel = new TrialExpiredPanel(licenseKey);
        // This state listens for the notice's result, so dismissing it reaches onResult.
        frame.showNoticeWithCallback(panel, this);
    }

    /**
     * Called when the prompt is dismissed; exits the application.
     * @param success true if the prompt was confirmed
     */
    public final void onResult(boolean success) {
        // The application exits with status 0 whatever the result, so the notice cannot be
        // dismissed to keep working.
        System.exit(0);
    }

}
