package com.jallanor.imageexpo.http;

import com.syrolia.log.Logger;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;

import java.io.IOException;
import java.net.ConnectException;
import java.text.MessageFormat;

/**
 * Service init state.
 */
class HttpServiceInitState extends State {
    /** Service. */
    private HttpService service;

    /**
     * Ctor.
     * @param argService service instance
     */
    HttpServiceInitState(final HttpService argService) {
        super();
        service = argService;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnter() throws IOException {

        /* Connect to local agent */
        try {
            // A ConnectException is logged and swallowed, leaving the session in this state. Other
            // IOExceptions propagate from onEnter.
            service.session.connect();

        } catch (ConnectException e) {
            Logger.error(MessageFormat.format(Messages.get("connect.local.fail.msg"),
                                              AppInfo.getName()),
                         e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onReady() {
        // The session becomes idle only after the local agent reports ready.
        service.session.setState(new HttpServiceIdleState(service));
    }
}
