package com.jallanor.imageexpo.http;

import com.syrolia.rpm.model.Settings;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.platform.PlatformInfo;
import com.syrolia.rpm.platform.capture.ScreenCapture;
import com.syrolia.rsf.core.Timeable;
import com.syrolia.rsf.core.Timeouts;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * Service connected state.
 */
class HttpServiceOpenState extends State
                           implements Timeable {
    /** Service. */
    private HttpService service;

    /**
     * Null when the platform does not support capture.
     */
    private ScreenCapture capture;

    /**
     * Ctor.
     * @param argService service instance
     */
    HttpServiceOpenState(final HttpService argService) {
        super();
        service = argService;
        if (PlatformInfo.captureSupported) {
            capture = new ScreenCapture();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onEnter() {
        /* Show view */
        service.view.show(service.session.getDisplay().getScreen(), service.authorized);

        /* Set session timeout if user not authorized */
        if (!service.authorized) {
            // Unauthorized sessions expire after 2 * 60 * 1000, and onTimeout then moves to the
            // expired state.
            Timeouts.start(this, 2 * 60 * 1000);
        }

        // Settings are shown unless capture is both supported and available, so capture is
        // non-null whenever the capture branch runs.
        boolean showSettings = true;
        if (PlatformInfo.captureSupported) {
            if (ScreenCapture.isAvailable()) {
                showSettings = false;
            }
        }

        if (showSettings) {
            HttpService.showScreen(service, Settings.current());
        } else {
            /* Open default device and screen */
            service.session.getDevice().activate(0, false);

            /* Set capture orientation according to screen size */
            Dimension size = service.session.getDevice().getDimension(0);
            // Orientation is 1 when the screen is wider than tall and 0 otherwise, including
            // square screens. Capture is then started with this state passed in.
            capture.setOrientation(size.width > size.height ? 1 : 0);

            /* Start screen capture */
            capture.start(15, this);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClose() {
        /* Clear timeouts */
        Timeouts.cancel(this);

        if (capture != null) {
            capture.stop();
        }

        /* Release connections */
        service.session.release();
    }

    /** {@inheritDoc} */
    @Override
    public void onImage(final int screen, final BufferedImage image, final Dimension dim) {
        HttpService.showImage(service, image, true);
    }

    @Override
    public void onResize(final int screen, final Dimension size) {
        HttpService.resize(service, size.width, size.height);

        if (capture != null) {
            capture.setOrientation(size.width > size.height ? 1 : 0);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDisconnect() {
        // A fresh idle state is created, so its ScreenAccess check runs again.
        service.session.setState(new HttpServiceIdleState(service));
    }

    /** {@inheritDoc} */
    public void onTimeout() {
        service.session.setState(new HttpServiceExpiredState(service));
    }
}
