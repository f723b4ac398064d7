/*
 * Pairs one device connection (the primary) with at most one second connection (the secondary) on
 * a slot number. Releasing through the primary tears the pair down, while the secondary can be
 * claimed and released on its own. Every accessor is synchronized on the instance, so the private
 * helpers can be called from the public methods under the same lock.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.Connection;

/**
 * Pairs a device session (primary) with at most one DevUI client
 * session (secondary) on a slot.
 */
public final class ClientSession {
	
	private Connection primary;
	private Connection secondary;
	/**
	 * Set once at construction and changed only by release, which resets it to -1.
	 */
	private int slot;

    ClientSession(Connection session, int slot) {
		primary = session;
		secondary = null;
		this.slot = slot;
    }
    
    private synchronized boolean hasSecondary() {
    	if (secondary != null) {
    		return true;
    	}
    	else return false;
    }
    
    final synchronized int getSlot() {
    	return slot;
    }
    
    private synchronized boolean isPrimary(Connection session) {
    	if (primary == session) {
    		return true;
    	}
    	else return false;
    }
    
    private synchronized boolean isSecondary(Connection session) {
    	if (secondary == session) {
    		return true;
    	}
    	else return false;
    }
    
    /**
     * Only the primary may release. On success the secondary is disconnected before being dropped
     * and the slot becomes -1; any other connection gets false and nothing changes.
     */
    final synchronized boolean release(Connection session) {
    	boolean success = isPrimary(session);
    	if (success) {
    		primary = null;
    		if (hasSecondary()) {
    			secondary.disconnect();
    			secondary = null;
    		}
    		slot = -1;
    	}
    	return success;
    }
    
    /**
     * First come wins: the claim fails whenever a secondary is held, even if it is the same
     * connection.
     */
    final synchronized boolean claimSecondary(Connection session) {
    	boolean result = !hasSecondary();
    	if (result) {
    		secondary = session;
    	}
    	return result;
    }
    
    /**
     * Clears the secondary only when the caller is the one holding it, so a stale connection
     * cannot evict a newer one.
     */
    final synchronized boolean releaseSecondary(Connection session) {
    	boolean result = isSecondary(session);
    	if (result) {
    		secondary = null;
    	}
    	return result;
    }
    
    final synchronized Connection getPrimary() {
    	return primary;
    }
    
    final synchronized Connection getSecondary() {
    	return secondary;
    }
}
