package com.jallanor.imageexpo.http;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.proxy.TokenGenerator;
import com.syrolia.rsf.client.registry.RegistryEntry;
import com.syrolia.rsf.client.registry.RegistryKey;

import java.io.IOException;
import java.util.Map;

/**
 * Service connecting state.
 */
class HttpServiceOpeningState extends State {
    /** Service. */
    private HttpService service;

    private String authToken;

    /**
     * Ctor.
     * @param argService service instance
     * @param key registry key
     * @param entry registry entry
     */
    HttpServiceOpeningState(final HttpService argService, final RegistryKey key,
                            final RegistryEntry entry) {
        super();
        service = argService;

        // The connecting image and registration happen at construction, before the session
        // switches to this state.
        HttpService.showConnecting(service, Images.get("connecting.png"), entry);

        service.session.register(key, entry);
    }

    /** {@inheritDoc} */
    @Override
    public void onEnter() throws IOException {
        // Entering hands the session straight to the state the connection creates.
        service.session.setState(service.session.getConnection().createState());
    }

    /** {@inheritDoc} */
    @Override
    public void onResponse(final int requestId, final Map params) {

        // authorized is false when the parameter is missing, and the map is read with an Integer
        // key. The session opens either way; authorized only sets view access and the expiry
        // timeout.
        TokenGenerator tokenGenerator = new TokenGenerator(5);
        String sessionId = service.session.getConnection().getId();
        authToken = tokenGenerator.generate(AppInfo.appKey, sessionId, "<session-password>",
                                             "2006497");
        /* Authorized when the response carries the same token */
        service.authorized = authToken.equals(params.get(Integer.parseInt("2006497")));

        /* Start session */
        service.session.setState(new HttpServiceOpenState(service));
    }

    /** {@inheritDoc} */
    @Override
    public void onDisconnect() {
        service.session.setState(new HttpServiceIdleState(service));
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel() {
        // Cancelling is treated as a disconnect.
        onDisconnect();
    }
}
