package com.syrolia.rpm.ui;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.directshow.VideoCapture;
import com.syrolia.rpm.ui.dialogs.MessagePanel;
import com.syrolia.rpm.ui.style.StyleElement;
import com.syrolia.rpm.ui.style.StyleListener;
import com.syrolia.rsf.core.TimeoutScheduler;
import com.syrolia.rsf.core.Timeoutable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;

/**
 * State entered when a connection is established.
 */
class UIStates$OpenState extends State implements StyleListener, Timeoutable {

    /**
     * Activation state.
     */
    private boolean autoConnect;

    /**
     * Main window reference.
     */
    private ApiMainWindow frame;

    /**
     * Video capture helper, only created on Windows.
     */
    private VideoCapture qualityHelper;

    /**
     * Called when the state is constructed.
     * @param frame main frame reference
     * @param autoConnect activation state when connecting
     */
    UIStates$OpenState(final ApiMainWindow frame,
            final boolean autoConnect) {
        super();
        this.frame = frame;
        this.autoConnect = autoConnect;
        // The capture helper exists only on Windows; everywhere else it stays null, and the code
        // checks for null before using it.
        if (Platform.isWindows) {
            this.qualityHelper = new VideoCapture();
        }
    }

    /**
     * Called when the state is entered.
     * The main window interface is enabled.
     */
    @Override
    public final void enter() {
        frame.setTitle(MessageFormat.format(
                Messages.getString("window.title.connected"),
                AppInfo.getAppName(),
                frame.model.getClientEntries().getName()));

        frame.mainPanel.getStatusBar().setDevice(frame.model.getServer(), frame.model.getClientEntries());
        frame.mainPanel.getStatusBar().setStatus(MessageFormat.format(
                Messages.getString("ie.status.connected"),
                frame.model.getClientEntries().getName(), frame.model.getServer().getPort(),
                frame.model.getServer().getBearer()));

        // A true autoConnect is passed through as the activation state when the layout is chosen.
        frame.styleManager.selectLayout(
            frame.model.getClientEntries().getName(), autoConnect);

        frame.styleManager.addListener(this);

        frame.refreshViewMenu();
        // Tools are enabled only when the device offers the Events service.
        frame.keyEventsAction.setEnabled(
                frame.model.getServer().findService("Events") != null);
        frame.keymapAction.setEnabled(true);
        frame.compactAction.setEnabled(true);
        frame.screenshotAction.setEnabled(true);
        frame.recordAction.setEnabled(true);
        frame.installAction.setEnabled(true);

        // Trial connections, where autoConnect is false, get a limit of 2 * 60 * 1000 = 120000 ms,
        // two minutes, after which onTimeout moves to the expired state.
        if (!autoConnect) {
            /*
             * Set a timer to stop the connection when the time limit expires.
             */
            TimeoutScheduler.schedule(this, 2 * 60 * 1000);
        }

        /*
         * Inverted so that the following enter/exit call applies the
         * compact mode preference.
         */
        frame.compactMode = !Config.isCompact();

        // Because compactMode was just inverted, whichever call runs sees a change and applies the
        // stored preference.
        if (Config.isCompact()) {
            frame.enterCompactMode();
        } else {
            frame.exitCompactMode();
        }

        // Quality control stays with the user unless a Windows capture device is present; in that
        // case the helper drives the stream instead.
        boolean setQuality = true;
        if (Platform.isWindows) {
            setQuality = !VideoCapture.isDeviceAvailable();
        }

        frame.setMenuEnabled(Messages.getString("menu.view.quality"), setQuality);
        frame.mainPanel.getToolbar().getSlider().setEnabled(setQuality);
        if (setQuality) {
            frame.applyQualityPreset(Config.getQuality());
        } else {
            // With the helper in charge, option 0 is cleared and the quality preset is not
            // applied.
            frame.model.getScreenAccess().setBoolOption(0, false);

            Dimension oldSize = frame.model.getScreenAccess().getFrameSize(0);
            // Landscape is width greater than height; a square frame counts as portrait, mode 0.
            boolean landscape = oldSize.width > oldSize.height;
            qualityHelper.setMode(landscape ? 1 : 0);
            
            // The helper is set running at 15 and reports to this state.
            qualityHelper.start(15, this);
        }
    }

    /**
     * Called when the state is exited.
     * The main window interface is disabled.
     */
    @Override
    public final void exit() {
        frame.hideProgressBar();
        frame.stopSpinner();
        // The timeout is cancelled first, so a pending trial timer cannot fire into a state that
        // is already gone.
        TimeoutScheduler.cancel(this);

        if (qualityHelper != null) {
            qualityHelper.stop();
        }

        frame.recordAction.stopRecording();
        // Compact mode is always left on exit; enter() reapplies the preference next time.
        frame.exitCompactMode();

        frame.styleManager.reset(frame.mainPanel.getStatusBar());

        frame.mainPanel.getStatusBar().clear();
        frame.mainPanel.getStatusBar().repaint();

        // Capture is stopped before disconnecting from the model.
        frame.model.stopScreenAccess();
        frame.model.stopEvents();
    }

    /**
     * Called when a new frame has to be shown.
     * @param display display index
     * @param image new frame data
     * @param oldSize old frame size
     */
    @Override
    public final void onFrame(final int display, final BufferedImage image,
            final Dimension oldSize) {
        // Only display 0 stops the spinner and can change the layout; other displays only update
        // their panels.
        if (display == 0) {
            frame.stopSpinner();
            // Frames arrive on the channel's thread from the moment the state is set; until enter
            // has applied the first style there is no layout to compare with.
            if (frame.styleManager.getStyle() != null && frame.styleManager.needsStyleChange(oldSize)) {
                frame.applyLayout(oldSize);
            }
        }

        // Panels are keyed by the display index as a string, for example "1".
        frame.styleManager.setPanelImage(image, "" + display);
    }

    /**
     * Called when the frame size is updated.
     * @param display display index
     * @param oldSize old frame size
     */
    @Override
    public final void onFrameSize(final int display, final Dimension oldSize) {
        if (display == 0 && frame.styleManager.needsStyleChange(oldSize)) {
            frame.applyLayout(oldSize);
        }

        // The helper mode is updated for every display, not only display 0.
        boolean landscape = oldSize.width > oldSize.height;
        if (qualityHelper != null) {
            qualityHelper.setMode(landscape ? 1 : 0);
        }
    }

    /**
     * Called when the application receives a status 
     * or error message from the remote device.
     * 
     * @param title title included in the add-on properties
     * @param text  message content
     */
    @Override
    public final void onMessage(final String title, final String text) {
        int type = MessagePanel.TYPE_INFO;
        // Titles are matched exactly and are case-sensitive; any other title is shown as info.
        if (title.equals("Warn")) {
            type = MessagePanel.TYPE_WARN;
        } else if (title.equals("Error")) {
            type = MessagePanel.TYPE_ERROR;
        }
        frame.showNotice(new MessagePanel(title, text, type));
    }

    /**
     * Switches back to the idle state.
     */
    @Override
    public final void onStart() {
        frame.model.setState(new UIStates$IdleState(frame));
    }

    /**
     * Called when the style manager receives a virtual key press.
     * Unrecognized keys are reported in the status bar.
     */
    @Override
    public final void onInput(final int display, final int x, final int y) {
        // Keys are looked up by y alone. When nothing matches, the status bar shows the layout's
        // name for that key instead.
        final StyleElement key = frame.styleManager.getStyle().getKeyByDevice(y);
        if (key != null) {
            frame.recordAction.logEvent(display, x, key);
            frame.styleManager.setKeyState(display, key);
        } else {
            String msg = MessageFormat.format(
                    Messages.getString("status.unrecognized.key"),
                    frame.styleManager.getLayout().getKeyName(y));

            frame.mainPanel.getStatusBar().setStatusAlert(msg, true);
        }
    }

    /**
     * Called when a virtual key is released. 
     */
    @Override
    public final void onInputRelease(final int display, final int x, final int y) {
        frame.styleManager.getDefaultPanel().releaseKey(display, x, y);
    }

    /**
     * Called when the time limit to connect during the activation period expires.
     */
    public final void onTimeout() {
        // The expired state gets the device serial to show on its notice.
        final UIStates$ExpiredState expiredState =
            new UIStates$ExpiredState(frame, frame.model.getServer().getSerial());
        frame.model.setState(expiredState);
    }

    /**
     * Called when a virtual key is pressed on the interface.
     * @param state key event type (3 pressed, 4 released)
     * @param key pressed key
     */
    public final void onKey(final int state, final StyleElement key) {
        frame.styleManager.setKeyState(state, key);
        // The key's device code is sent as the key value.
        frame.model.sendKey(state, key.deviceCode);
    }

    /**
     * Sends the given character to the device.
     * @param character key value sent to the device
     */
    public final void onEvent(final int character) {
        // The character is sent as the key value of a character event (0).
        frame.model.sendKey(0, character);
    }

    /**
     * Called when a mouse event is captured.
     * @param display display index
     * @param pointer pointer position
     */
    public final void onPointer(final int display, final Point pointer) {
        frame.model.sendPoint(display, pointer);
    }
}
