package com.syrolia.rpm.ui;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;

import java.text.MessageFormat;

/**
 * Main window state when there is no active connection.
 */
class UIStates$IdleState extends State {

    /**
     * True once a device has failed the version check.
     */
    private boolean versionChecked = false;

    /**
     * Main window.
     */
    private ApiMainWindow frame;

    /**
     * Constructor.
     * @param frame main window
     */
    UIStates$IdleState(final ApiMainWindow frame) {
        super();
        this.frame = frame;
    }

    /**
     * Called when the idle state is entered.
     */
    @Override
    public final void enter() {
        frame.setTitle(MessageFormat.format(
                Messages.getString("window.title.idle"), AppInfo.getAppName()));
        
        frame.setMenuEnabled(Messages.getString("menu.view.quality"), false);
        frame.setMenuEnabled(Messages.getString("menu.view.orientation"), false);
        // The tools action is reset before it is disabled, so state from an earlier connection
        // does not carry over.
        frame.keyEventsAction.forceDeviceMode();
        frame.keyEventsAction.setEnabled(false);
        frame.compactAction.setEnabled(false);
        frame.screenshotAction.setEnabled(false);
        frame.recordAction.setEnabled(false);
        frame.pauseAction.setEnabled(false);
        frame.installAction.setEnabled(false);
        frame.keymapAction.setEnabled(false);
        
        frame.mainPanel.getToolbar().getSlider().setEnabled(false);

        frame.mainPanel.getStatusBar().setStatus(
                Messages.getString("ie.status.idle"));
    }

    /**
     * Called when the main window is notified of new device, we just redirect to
     * the update method.
     * @param device device descriptor
     * @param product the device's product
     */
    @Override
    public final void onConnect(final Device device, final Product product) {
        // Connect and update notices are handled the same way: either may offer a device to
        // open.
        onUpdate(device, product);
    }

    /**
     * Opens a connection to the device if it provides ScreenAccess
     * and passes the version check.
     * @param device device descriptor
     * @param product the device's product
     */
    @Override
    public final void onUpdate(final Device device, final Product product) {
        // Devices without the ScreenAccess service are ignored and leave the flag unchanged.
        if (ApiMainWindow.isServiceFree("ScreenAccess", device)) {
            // The check runs only while no device has failed it; on success the model moves to the
            // opening state and this state is done.
            if (!versionChecked && frame.checkVersion("4.0.0", device)) {
                frame.model.setState(new UIStates$OpeningState(
                        frame, device, product));
                return;
            }
            // This is reached only after a failed or skipped check, and it blocks all later
            // attempts from this state.
            versionChecked = true;
        }
    }

}
