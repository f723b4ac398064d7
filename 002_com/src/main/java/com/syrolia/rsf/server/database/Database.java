/*
 * Defines the persistence operations the server needs for devices, device models, users, settings
 * and reservations; SqlDatabase backs them with JDBC and StubDatabase with fixed answers and
 * classpath files, so callers can run without a database.
 */
package com.syrolia.rsf.server.database;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Rozhraní pro práci s databází.
 */
public interface Database {

  Device findDeviceBySerial(String serial) throws SQLException;
  String getSetting(String key) throws SQLException;
  void updateDevice(Device d) throws SQLException;
  void addTags(Device d, List<String> tags) throws SQLException;
  User findUser(String login);
  Device createDevice(final Map<String, String> properties, int modelId)
    throws SQLException;

  /**
   * Fills the caller's map, keyed by model id, rather than returning a new one.
   */
  void loadModels(Map<Integer, DeviceModel> models)
    throws IOException, SQLException;

  void updateLastLogout(final int deviceId);
  void updateAllLastLogout();
  Reservation findReservation(int reservationId) throws SQLException;
  void loadReservations(Map<Integer, Reservation> reservations);
  void updateReservationEnd(int reservationId, Timestamp endsDateTime)
    throws SQLException;
}
