package com.syrolia.rpm.ui;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.ui.dialogs.ActivationPanel;
import com.syrolia.rpm.ui.dialogs.ResultListener;
import com.syrolia.rpm.proxy.ProxyResolver;
import com.syrolia.rpm.util.TokenHasher;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;

/**
 * State entered when the host client connects but no connection is established. 
 */
class UIStates$OpeningState extends State implements ResultListener {

    /**
     * Main window reference.
     */
    final ApiMainWindow frame;
    
    /**
     * Code expected from a valid activation form.
     */
    private String expectedCode;    
    
    /**
     * Count received together with the key map.
     */
    private int pendingCount;   

    /**
     * Reference to the activation form
     */
    ActivationPanel activationPanel;

    /**
     * Class constructor.
     * @param frame main window reference
     * @param product connected device descriptor
     * @param client service client
     */
    UIStates$OpeningState(final ApiMainWindow frame,
            final Device product, final Product client) {
        super();
        this.frame = frame;
        // The device is stored in the model at construction time, before enter(), so enter() can
        // read it from the model.
        this.frame.model.setRegistries(product, client);
        this.frame.mainPanel.getStatusBar().setDevice(product, client);
    }

    /**
     * Called when the opening state is entered.
     * Redirects the request to the connection object.
     * @throws IOException if a network error occurs.
     */
    @Override
    public final void enter() throws IOException {
        this.frame.mainPanel.getStatusBar().setStatus(MessageFormat.format(
                Messages.getString("ie.status.establishing"),
                this.frame.model.getClientEntries().getName(),
                this.frame.model.getServer().getPort(),
                this.frame.model.getServer().getBearer()));

        // The result arrives later, through onKeyMap on success or onStart/onStop on failure.
        this.frame.model.startScreenAccess(this.frame.model.getServer().getUniqueId());
    }

    /**
     * Called when the key map is received; checks the stored activation code.
     * @param newCount received count
     * @param keyMap associated keys map
     */
    @Override
    public final void onKeyMap(final int newCount, final Map keyMap) {
        // The expected code is built from the device serial, so it is different for each device.
        final TokenHasher hasher =
           new TokenHasher(5);
        final String serial = frame.model.getServer().getSerial();
        expectedCode = hasher.computeToken(AppInfo.keyBytes,
                serial, "101f5bb4", "3559206");

        // The stored code is looked up under the same integer key that onResult writes to after a
        // successful activation.
        final Object code = keyMap.get(
                Integer.parseInt("3559206"));

        // A missing stored code (null) is not equal, so it leads to the trial path.
        if (expectedCode.equals(code)) {
            /*
             * Activated license.
             */
            final UIStates$OpenState openState =
                new UIStates$OpenState(frame, true);
            frame.model.setState(openState);
        } else {
            /*
             * Trial license.
             */
            pendingCount = newCount;
            // The panel is kept so onResult can read the code that was entered.
            activationPanel = new ActivationPanel(serial);
            frame.showNoticeWithCallback(activationPanel, this);
        }
    }

    /**
     * Called when the connection cannot be established.
     */
    @Override
    public final void onStart() {
        frame.showMessage(
                Messages.getString("conn.failed.title"),
                Messages.getString("conn.failed.screen"));

        // After reporting the failure, the model returns to idle so a device can be offered again.
        frame.model.setState(new UIStates$IdleState(frame));
    }

    /**
     * Alias for onStart.
     */
    @Override
    public final void onStop() {
        onStart();
    }

    /**
     * Called when the activation panel dismissed.
     * @param success true if the panel was confirmed
     */
    public final void onResult(final boolean success) {
        final OpenStateListener closeListener =
            new OpenStateListener(this);

        // A cancelled activation asks whether to continue as a trial; the answer goes to
        // closeListener.
        if (!success) {
            final String msg = MessageFormat.format(
                    Messages.getString("activation.trial.msg"),
                    AppInfo.getAppName());

            frame.showQuestion(Messages.getString("activation.trial.title"),
                    msg, closeListener);
        } else {
            final String code = activationPanel.getCode();
            if (!expectedCode.equals(code)) {
                // A wrong code without "@" is reported as a failed activation. A value that
                // contains "@" is treated as an email and sent as an activation request.
                if (code.indexOf("@") == -1) {
                    final String msg = MessageFormat.format(
                            Messages.getString("activation.failed.msg"),
                            AppInfo.getAppName());

                    frame.showError(Messages.getString("activation.failed.title"),
                            msg, closeListener);
                    return;
                }

                final String serial = frame.model.getServer().getSerial();
                final String msg = MessageFormat.format(
                        Messages.getString("activation.email"), URLEncoder.encode(code, StandardCharsets.UTF_8),
                        serial, "IE-001");

                final OpeningStateListener activationListener =
                    new OpeningStateListener(this);

                try {
                    final ProxyResolver fetcher = new ProxyResolver();
                    // The response text is appended to the result message. Any failure, including
                    // a bad URL, is shown as a warning to the same listener.
                    final String url = Messages.getString("activation.result")
                        + fetcher.fetchContent(new URL(msg));

                    frame.showQuestion(Messages.getString("activation.result.title"),
                            url, activationListener);
                } catch (Exception e) {
                    final String errMsg = Messages.getString("activation.result.fail")
                        + e.getMessage();

                    frame.showWarning(Messages.getString("activation.result.title"),
                            errMsg, activationListener);
                }
            } else {
                /*
                 * Store the code and open the connection.
                 */
                frame.model.getScreenAccess().setStringOption(
                        Integer.parseInt("3559206"), code);

                final UIStates$OpenState openState =
                    new UIStates$OpenState(frame, true);
                frame.model.setState(openState);
            }
        }
    }

}
