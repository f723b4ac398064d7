/*
 * Default protocol state whose entry, exit and message hooks do nothing; subclasses override the
 * ones they need.
 */
package com.syrolia.rsf.core;

public class ProtocolState {
    public void onMessage(Message message) {
    }

    public void onEnter(Message message) {
    }

    public void onExit() {
    }
}
