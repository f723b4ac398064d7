package com.jallanor.imageexpo.http;

import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.State;

/**
 * Service expired state.
 */
class HttpServiceExpiredState extends State {
    /** Service. */
    private HttpService service;

    /**
     * Ctor.
     * @param argService service instance
     */
    HttpServiceExpiredState(final HttpService argService) {
        super();
        service = argService;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnter() {
        // Shows the same disconnected image as the idle state, and defines no transition out.
        HttpService.showImage(service, Images.get("disconnected.png"), false);
    }
}
