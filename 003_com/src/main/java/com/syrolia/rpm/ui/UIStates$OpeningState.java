/*
 * Runs the UI session's opening step, including the activation check. Construction configures the
 * session and connects the content view, and enter shows an establishing status and opens the
 * device address. received compares a key derived from the device ID with one entry of the
 * message: a match opens the session, and otherwise an activation form is shown. activationClosed
 * handles the form's reply. A matching key is saved and opens the session, input containing "@" is
 * sent as a URL request and the reply shown, and anything else shows a warning. Failure or closing
 * shows an error and returns to idle.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.ui.actions.ActivationForm;
import com.syrolia.rpm.ui.actions.ActivationListener;
import com.syrolia.rpm.util.Signer;
import com.syrolia.rpm.util.UrlFetcher;
import com.syrolia.rsf.client.registry.ClientCallback;
import com.syrolia.rsf.client.registry.ClientContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;

class UIStates$OpeningState extends State implements ActivationListener {
    ActivationForm form;
    private String expectedKey;
    private int errorCount;
    final UIStates states;

    UIStates$OpeningState(UIStates states, ClientContext context, ClientCallback callback) {
        super();
        this.states = states;
        states.session.configure(context, callback);
        states.contentPanel.getView().connect(context, callback);
    }

    @Override
    public final void enter() throws IOException {
        this.states.contentPanel.getView().setStatus(MessageFormat.format(Messages.getString("ie.status.establishing"), this.states.session.getTarget().getName(), this.states.session.getDevice().getName(), this.states.session.getDevice().getPort()));
        this.states.session.open(this.states.session.getDevice().getAddress());
    }

    @Override
    public final void received(int errorCount, Map outMessage) {
        Signer signer = new Signer(5);
        String deviceId = this.states.session.getDevice().getId();
        // Derived with the same Signer arguments as in HttpService$OpeningState.
        this.expectedKey = signer.sign(AppInfo.SIGNING_KEY, deviceId, "101f5bb4", "5577739");
        // The entry under the parsed integer key must equal the derived key; a missing entry is
        // null and fails.
        if(this.expectedKey.equals(outMessage.get(Integer.parseInt("5577739")))) {
            this.states.session.setState(new UIStates$OpenState(this.states, true));
        } else {
            this.errorCount = errorCount;
            this.form = new ActivationForm(deviceId);
            // This state stays current while the form is open, and activationClosed is its
            // callback.
            this.states.showActivationForm(this.form, this);
        }

    }

    @Override
    public final void failed() {
        this.states.showMessage(Messages.getString("conn.failed.screen"), Messages.getString("conn.failed.title"));
        this.states.session.setState(new UIStates$IdleState(this.states));
    }

    @Override
    public final void closed() {
        this.failed();
    }

    public final void activationClosed(boolean activate) {
        // The trial and warning dialogs share this listener.
        ActivationPromptListener p = new ActivationPromptListener(this);
        if(!activate) {
            String inputKey = MessageFormat.format(Messages.getString("activation.trial.msg"), AppInfo.getSupportInfo());
            this.states.showInfo(Messages.getString("activation.trial.title"), inputKey, p);

        } else {
            String inputKey = this.form.getEnteredKey();
            // expectedKey was set in received, which created the form, so it is set whenever the
            // form can close.
            if (this.expectedKey.equals(inputKey)) {
                // Stored under the same integer key that received checks in the message.
                this.states.session.getSettings().put(Integer.parseInt("5577739"), inputKey);
                this.states.session.setState(new UIStates$OpenState(this.states, true));

            } else if (inputKey.indexOf("@") != -1) {
                String str = this.states.session.getDevice().getId();
                str = MessageFormat.format(Messages.getString("activation.email"), encode(inputKey), str, "UE-001");
                ActivationResultListener resultListener = new ActivationResultListener(this);

                String message;
                try {
                    UrlFetcher c = new UrlFetcher();
                    // Success and failure both show a dialog with the same result listener.
                    message = c.fetch(new URL(str));
                    message = Messages.getString("activation.result") + message;
                    this.states.showInfo(Messages.getString("activation.result.title"), message, resultListener);

                } catch (Exception ex) {
                    message = Messages.getString("activation.result.fail") + ex.getMessage();
                    this.states.showError(Messages.getString("activation.result.title"), message, resultListener);
                }

            } else {
                // Any other input that does not match the key shows a warning naming the support
                // contact.
                String notifyOpt = MessageFormat.format(Messages.getString("activation.failed.msg"), AppInfo.getSupportInfo());
                this.states.showWarning(Messages.getString("activation.failed.title"), notifyOpt,  p);
            }

        }
    }

    /**
     * URL-encodes a value before it is placed into the activation URL.
     */
    private static String encode(String value) {
        try {
            // UTF-8 is always supported by Java, so the fallback below returns the raw value only
            // in theory.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
