package com.syrolia.rsf.server.database;

/**
 * Posluchač rezervačního serveru.
 * ReservationManager používá instance těchto rozhraní pro komunikaci zpět se
 * servery.
 */
public interface Listener {

  /**
   * disconnected is true when the device with deviceId has gone offline.
   */
  void onStatus(int deviceId, boolean disconnected);
  void onTimeout(long reservationId);
}
