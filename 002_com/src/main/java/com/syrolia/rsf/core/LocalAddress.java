package com.syrolia.rsf.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Implements a side thread that resolves the local host address, waiting at
 * most three seconds for it.
 * 
 */
public final class LocalAddress {
    InetAddress address;

    private LocalAddress() {
    }

    public static InetAddress lookup() {

        // Default value
        LocalAddress thisObj = new LocalAddress();
        try {
            // Loopback address by default, kept if the local host lookup fails or takes too long.
            thisObj.address = InetAddress.getByName((String) null);
        } catch (UnknownHostException exc) {
        }

        // Create thread and get passed address
        Thread thread = new Thread(new LocalHostResolver(thisObj));
        thread.setDaemon(true);
        thread.start();

        // Wait up to three seconds
        synchronized (thread) {
            try {
                thread.wait(3000);
            } catch (InterruptedException exc) {
            }
        }

        // Proceed, no matter what...
        thread.interrupt();
        // After three seconds whatever address is set is returned; the resolver thread may still
        // overwrite it later.
        return thisObj.address;
    }
}
