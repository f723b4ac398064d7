package com.syrolia.rsf.server.database;

import com.syrolia.log.Log;

/**
 * Client composed of a listener, a user and a device id.
 */
final class Client {

  Listener listener;
  User user;
  int deviceId;
  boolean active;

  /**
   * The parent argument is not stored; a new client starts inactive.
   */
  Client(final ReservationManager parent, final Listener listener,
      final User user, final int deviceId) {
    this.listener = listener;
    this.user = user;
    this.deviceId = deviceId;
    this.active = false;
  }

  @Override
  public final String toString() {
    return Log.simpleClassName(listener) + "," + user + ", deviceId="
      + deviceId;
  }
}
