package com.syrolia.rsf.server;

import com.syrolia.rsf.core.ProtocolSession;

/**
 * Fixed-size table of client sessions indexed by slot number.
 * Slot 0 is never handed out.
 */
final class SlotTable {

	private ClientSession[] slots;
	private int nextSlot;
	
	SlotTable() {
		// Index 0 is never used, so 4095 slots can be handed out.
		slots = new ClientSession[4096];
		nextSlot = 1;
	}
	
	/**
	 * Allocates a new slot for the client.
	 * @return a slot number or -1 if no slot is available
	 */
	final synchronized int allocate(ProtocolSession client) {
		int slot = -1;
		
		// Round-robin search starting after the last slot handed out; -1 after a full lap with no
		// free slot.
		for (int seek = 0;seek < 4096 && slot == -1;seek++) {
			int index = nextSlot++;
			// Wraps back to 1, never 0.
			if (nextSlot >= 4096) {
				nextSlot = 1;
			}
			if (slots[index] == null) {
				slot = index;
			}
		}
		
		if (slot != -1) {
			slots[slot] = new ClientSession(client, slot);
		}
		
		return slot;
	}
	
	/**
	 * Deallocates a slot owned by the client.  
	 * If the client has a slot, the connection between client and device will be cut.
	 */
	final void release(ProtocolSession client) {
		ClientSession session;
		for (int i = 1; i < 4096; i++) {
			session = slots[i];
			// ClientSession.release succeeds only for the primary, so a DevUI client passed here
			// frees nothing.
			if (session != null && session.release(client)) {
				if (i > 0 && i < 4096) {
					slots[i] = null;
				}
			}
		}
	}
	
	/**
	 * Deallocates one slot if the client is its primary, so the slot can be allocated again.
	 */
	final synchronized void release(ProtocolSession client, int slot) {
		ClientSession session = getSession(slot);
		if (session != null && session.release(client)) {
			slots[slot] = null;
		}
	}
	
	final ClientSession getSession(int slot) {
		if (slot > 0 && slot < 4096) {
			return slots[slot];
		}
		else return null;
	}
}
