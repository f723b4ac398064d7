/*
 * Hands out slot ids 1 to 4095 round-robin from a fixed array of ClientSlot, each owned by the
 * connection that reserved it. Slot 0 is never handed out, and getSlot treats 0, negatives and
 * 4096 up as absent.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.Connection;

final class SlotTable {
   private ClientSlot[] slots = new ClientSlot[4096];
   private int nextSlot = 1;

   final synchronized int reserveSlot(Connection connection) {
      int freeSlot = -1;

      // Probes up to 4096 ids starting at nextSlot, wrapping from 4095 back to 1, and returns -1
      // when every slot is taken. Example: with nextSlot at 4095, slot 4095 is tried and nextSlot
      // becomes 1.
      for(int attempt = 0; attempt < 4096 && freeSlot == -1; ++attempt) {
         int candidate = this.nextSlot++;
         if (this.nextSlot >= 4096) {
            this.nextSlot = 1;
         }

         if (this.slots[candidate] == null) {
            freeSlot = candidate;
         }
      }

      if (freeSlot != -1) {
         this.slots[freeSlot] = new ClientSlot(connection, freeSlot);
      }

      return freeSlot;
   }

   /**
    * Scans every slot and clears each one whose primary is this connection; releasePrimary also
    * disconnects that slot's secondary.
    */
   final void freeSlot(Connection connection) {
      for(int index = 1; index < 4096; ++index) {
         ClientSlot slot;
         if ((slot = this.slots[index]) != null && slot.releasePrimary(connection)) {
            if (index > 0 && index < 4096) {
               this.slots[index] = null;
            }
         }
      }

   }

   /**
    * Clears one slot if this connection is its primary, so the id can be reserved again.
    */
   final synchronized void releaseSlot(Connection connection, int slotId) {
      ClientSlot slot = this.getSlot(slotId);
      if (slot != null && slot.releasePrimary(connection)) {
         this.slots[slotId] = null;
      }
   }

   final ClientSlot getSlot(int slotId) {
      return slotId > 0 && slotId < 4096 ? this.slots[slotId] : null;
   }
}
