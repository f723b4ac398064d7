package com.syrolia.rsf.server;

import com.syrolia.rsf.core.ProtocolSession;

/**
 * Pairs a device session (primary) with at most one DevUI client
 * session (secondary) on a slot.
 */
public final class ClientSession {
	
	private ProtocolSession primary;
	private ProtocolSession secondary;
	private int slot;

    ClientSession(ProtocolSession session, int slot) {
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
    
    private synchronized boolean isPrimary(ProtocolSession session) {
    	if (primary == session) {
    		return true;
    	}
    	else return false;
    }
    
    private synchronized boolean isSecondary(ProtocolSession session) {
    	if (secondary == session) {
    		return true;
    	}
    	else return false;
    }
    
    /**
     * Only the primary can release; that closes any attached secondary and marks the slot -1.
     */
    final synchronized boolean release(ProtocolSession session) {
    	boolean success = isPrimary(session);
    	if (success) {
    		primary = null;
    		if (hasSecondary()) {
    			secondary.close();
    			secondary = null;
    		}
    		slot = -1;
    	}
    	return success;
    }
    
    /**
     * Fails while another secondary is attached, even for the same session.
     */
    final synchronized boolean claimSecondary(ProtocolSession session) {
    	boolean result = !hasSecondary();
    	if (result) {
    		secondary = session;
    	}
    	return result;
    }
    
    /**
     * A session that is not the current secondary leaves the slot unchanged.
     */
    final synchronized boolean releaseSecondary(ProtocolSession session) {
    	boolean result = isSecondary(session);
    	if (result) {
    		secondary = null;
    	}
    	return result;
    }
    
    final synchronized ProtocolSession getPrimary() {
    	return primary;
    }
    
    final synchronized ProtocolSession getSecondary() {
    	return secondary;
    }
}
