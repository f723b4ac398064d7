package com.jallanor.imageexpo.http;

import com.syrolia.log.Logger;
import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;
import com.syrolia.rsf.core.Timeable;
import com.syrolia.rsf.core.Timeouts;

/**
 * HTTP protocol ready state.
 */
class HttpServerProtocolReadyState extends ProtocolState
                                   implements Timeable {
    /** Associated protocol. */
    private HttpServerProtocol protocol;

    /**
     * Ctor.
     *
     * @param argProtocol HTTP protocol
     */
    HttpServerProtocolReadyState(final HttpServerProtocol argProtocol) {
        super();
        this.protocol = argProtocol;
    }

    /** {@inheritDoc} */
    @Override
    public void onStart(final Message message) {
        // The first request must arrive within 10 * 1000. Every later request restarts the longer
        // 5 * 60 * 1000 window.
        protocol.endpoint.send(new ConnectionEvent(3));

        /* Set initial timeout */
        Timeouts.start(this, 10 * 1000);
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel() {
        Timeouts.cancel(this);
    }

    /**
     * The timeout restarts before the handler runs, so handling time counts against the new
     * window.
     */
    @Override
    public void onRequest(final Message request) {
        /* Reset timeout */
        Timeouts.start(this, 5 * 60 * 1000);

        /* Handle request */
        HttpResponse response = HttpService.getHandler().handle((HttpRequest) request);
        protocol.server.send(response);
    }

    /** {@inheritDoc} */
    public void onTimeout() {
        // Expiry of the idle window closes the protocol.
        Logger.info("HTTP Connection timeouted");
        protocol.close();
    }
}
