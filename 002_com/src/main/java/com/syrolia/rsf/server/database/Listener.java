package com.syrolia.rsf.server.database;

/**
 * Posluchač rezervačního serveru.
 * ReservationManager používá instance těchto rozhraní pro komunikaci zpět se
 * servery.
 */
public interface Listener {

  /**
   * active is true when the user's reservation of the device with deviceId has become active,
   * false when it is no longer active.
   */
  void onStatus(int deviceId, boolean active);
  void onTimeout(long remainingTimeMs);
}
