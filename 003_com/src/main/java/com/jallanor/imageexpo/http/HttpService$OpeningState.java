/*
 * Drives the opening step of an HTTP service session. Construction shows a connecting status and
 * configures the session, and enter opens a connection to the device's address. The first received
 * message sets the service's activated flag by comparing a key derived with Signer from the device
 * ID against one entry of that message. The session then moves to the open state, while a failure
 * or a close returns it to idle.
 */
package com.jallanor.imageexpo.http;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Icons;
import com.syrolia.rpm.model.State;
import com.syrolia.rpm.util.Signer;
import com.syrolia.rsf.client.registry.ClientCallback;
import com.syrolia.rsf.client.registry.ClientContext;

import java.io.IOException;
import java.util.Map;

class HttpService$OpeningState extends State {
    private String expectedKey;
    private HttpService service;

    HttpService$OpeningState(HttpService service, ClientContext context, ClientCallback callback) {
        super();
        this.service = service;
        HttpService.showStatus(service, Icons.getIcon("connecting.png"), callback);
        service.session.configure(context, callback);
    }

    @Override
    public final void enter() throws IOException {
        this.service.session.open(this.service.session.getDevice().getAddress());
    }

    @Override
    public final void received(int errorCount, Map outMessage) {
        Signer signer = new Signer(5);
        String deviceId = this.service.session.getDevice().getId();
        this.expectedKey = signer.sign(AppInfo.SIGNING_KEY, deviceId, "101f5bb4", "5577739");
        // A missing entry gives null, so activated becomes false; the transition to the open state
        // below runs whatever the result.
        this.service.activated = this.expectedKey.equals(outMessage.get(Integer.parseInt("5577739")));
        this.service.session.setState(new HttpService$OpenState(this.service));
    }

    @Override
    public final void failed() {
        this.service.session.setState(new HttpService$IdleState(this.service));
    }

    @Override
    public final void closed() {
        this.failed();
    }
}
