/*
 * Pairs a primary connection with at most one secondary connection under a slot id, and
 * synchronizes every access on the slot. The primary comes from SlotTable.reserveSlot and a
 * secondary is added through attachSecondary. Releasing the primary disconnects any secondary and
 * resets the id to -1.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.core.Connection;

public final class ClientSlot {
   private Connection primary;
   private Connection secondary;
   private int slotId = -1;

   ClientSlot(Connection primary, int slotId) {
      this.primary = primary;
      this.secondary = null;
      this.slotId = slotId;
   }

   private synchronized boolean hasSecondary() {
      return this.secondary != null;
   }

   final synchronized int getId() {
      return this.slotId;
   }

   private synchronized boolean isPrimary(Connection connection) {
      return this.primary == connection;
   }

   private synchronized boolean isSecondary(Connection connection) {
      return this.secondary == connection;
   }

   /**
    * Succeeds only for the current primary, compared by reference; any secondary is disconnected
    * and dropped along with it.
    */
   final synchronized boolean releasePrimary(Connection connection) {
      boolean released;
      if (released = this.isPrimary(connection)) {
         this.primary = null;
         if (this.hasSecondary()) {
            this.secondary.disconnect();
            this.secondary = null;
         }

         this.slotId = -1;
      }

      return released;
   }

   /**
    * Returns false and keeps the existing connection when a secondary is already attached, so a
    * slot holds one secondary at a time.
    */
   final synchronized boolean attachSecondary(Connection connection) {
      boolean attached;
      if (attached = !this.hasSecondary()) {
         this.secondary = connection;
      }

      return attached;
   }

   final synchronized boolean detachSecondary(Connection connection) {
      boolean detached;
      if (detached = this.isSecondary(connection)) {
         this.secondary = null;
      }

      return detached;
   }

   final synchronized Connection getPrimary() {
      return this.primary;
   }

   final synchronized Connection getSecondary() {
      return this.secondary;
   }
}
