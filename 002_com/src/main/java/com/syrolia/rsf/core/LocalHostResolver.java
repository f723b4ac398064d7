/*
 * Runs on a helper thread, stores the local host address into its owner and then calls notifyAll
 * on this runnable; a failed lookup leaves the owner's address as it was.
 */
package com.syrolia.rsf.core;

import java.net.InetAddress;

final class LocalHostResolver implements Runnable {
    private LocalAddress owner = null;

    LocalHostResolver(LocalAddress owner) {
        this.owner = owner;
    }

    public final synchronized void run() {
        try {

            owner.address = InetAddress.getLocalHost();

        } catch (Exception exc) {
        }
        this.notifyAll();
    }
}
