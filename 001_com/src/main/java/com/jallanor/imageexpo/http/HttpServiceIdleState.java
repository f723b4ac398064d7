package com.jallanor.imageexpo.http;

import com.syrolia.log.Logger;
import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.State;
import com.syrolia.rsf.client.registry.RegistryEntry;
import com.syrolia.rsf.client.registry.RegistryKey;
import com.syrolia.rsf.core.Version;

/**
 * Service idle state.
 */
class HttpServiceIdleState extends State {
    /** Service. */
    private HttpService service;

    /**
     * Set once a ScreenAccess entry has been seen without starting a session. Later ScreenAccess
     * changes are then ignored, and each new idle state starts with it cleared.
     */
    private boolean screenAccessChecked = false;

    /**
     * Ctor.
     * @param argService service instance
     */
    HttpServiceIdleState(final HttpService argService) {
        super();
        service = argService;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnter() {
        HttpService.showImage(service, Images.get("disconnected.png"), false);
    }

    /** {@inheritDoc} */
    @Override
    public void onAdded(final RegistryKey key, final RegistryEntry entry) {
        // An added entry goes through the same check as a changed one.
        onChanged(key, entry);
    }

    /** {@inheritDoc} */
    @Override
    public void onChanged(final RegistryKey key, final RegistryEntry entry) {
        if (key.contains("ScreenAccess")) {
            if (!screenAccessChecked) {
                boolean compatibleVersion = true;

                /* Is ScreenAccess compatible? */
                if (key.get("ScreenAccess").getValue().
                    compareTo(new Version("4.0.0")) < 0) {
                    compatibleVersion = false;
                    Logger.warn(Messages.get("conn.failed.title") + ": "
                                + Messages.get("conn.failed.version"));
                }

                // Only a ScreenAccess version of at least 4.0.0 starts a session. Returning skips
                // setting the flag, since this state is being replaced.
                if (compatibleVersion) {
                    /* Start session */
                    service.session.setState(new HttpServiceOpeningState(service, key, entry));
                    return;
                }
            }

            screenAccessChecked = true;
        }
    }
}
