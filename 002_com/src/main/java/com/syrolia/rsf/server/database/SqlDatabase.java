/*
 * Implements Database over JDBC, opening a fresh connection from ConnectionManager for each
 * operation and closing it when done. Device, model and reservation rows are turned into objects
 * by their own fromResultSet or loadFromResultSet methods, while tags and identification rules
 * come from separate follow-up queries. Server-side times come from utc_timestamp() in the SQL,
 * and the sqlite flag only changes how createDevice reads back the new row id.
 */
package com.syrolia.rsf.server.database;

import com.syrolia.log.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

public final class SqlDatabase implements Database {
  /**
   * Read once when the instance is built, so ConnectionManager.loadConfig must have run before
   * construction.
   */
  private boolean sqlite = ConnectionManager.isSqlite();

  SqlDatabase() {}

  @Override
  public final Device findDeviceBySerial(String serial) throws SQLException {
    Device found = null;
    Connection con = ConnectionManager.openConnection();
    PreparedStatement st = con.prepareStatement("SELECT devices.*, models.name"
      + " FROM devices, models"
      + " WHERE (devices.serial=?) AND (devices.model_id=models.id)");
    st.setString(1, serial);
    ResultSet rs = st.executeQuery();
    // Only the first matching row is used; with no match the method returns null without loading
    // tags.
    if (rs.next()) {
      found = new Device(rs.getInt("id"));
      found.loadFromResultSet(rs);
    }
    rs.close();
    st.close();
    con.close();
    // Tags are read on a second connection after the first is closed; only tags whose hidden flag
    // is false become the device's capabilities.
    if (found != null) loadDeviceTags(found);
    return found;
  }

  /**
   * Get value of given key from "settings" table.
   */
  public final String getSetting(String key) throws SQLException {
    // A missing setting yields an empty string rather than null; a row whose value column is NULL
    // still returns null.
    String result = "";
    final Connection con = ConnectionManager.openConnection();
    PreparedStatement st = con.prepareStatement("SELECT value FROM settings"
      + " WHERE name=?");
    st.setString(1, key);
    ResultSet rs = st.executeQuery();
    if (rs.next()) result = rs.getString(1);
    rs.close();
    st.close();
    con.close();
    return result;
  }

  @Override
  public final void updateDevice(final Device d) throws SQLException {
    final Map properties = d.getProperties();
    try (final Connection con = ConnectionManager.openConnection()) {
    PreparedStatement st = con.prepareStatement("UPDATE devices SET"
      + " firmware=?, hwuid=?, rsf_properties=?,"
      + "lastlogin=utc_timestamp(),updated_at=utc_timestamp() WHERE id=?");
    st.setString(1, (String)properties.get("Firmware"));
    // MachineId is held as a hexadecimal string, so "1A" is stored as 26; a missing or non-hex
    // value throws NumberFormatException before the update runs.
    st.setInt(2, Integer.parseInt((String)properties.get("MachineId"), 16));
    // rsf_properties holds the text from buildProperties, while firmware and hwuid are also kept
    // in their own columns.
    st.setString(3, buildProperties(properties));
    st.setInt(4, d.getUniqueId());
    st.executeUpdate();
    st.close();
    }
  } 
  @Override
  public final void addTags(final Device d, final List<String> tags)
      throws SQLException {
    Connection con = ConnectionManager.openConnection();
    final PreparedStatement stTagFind =
      con.prepareStatement("SELECT id FROM tags WHERE title=?");
    final PreparedStatement stTagLink = con.prepareStatement(
      "SELECT id FROM tag_devices WHERE (device_id=? AND tag_id=?)");
    final PreparedStatement stTagInsert = con.prepareStatement(
      "INSERT INTO tag_devices (device_id, tag_id) VALUES (?,?)");
    // Each tag is trimmed before lookup, so " gps " and "gps" find the same row; tags are never
    // created here.
    for (final String tag : tags) {
      stTagFind.setString(1, tag.trim());
      final ResultSet rs = stTagFind.executeQuery();
      int tagId = 0;
      if (rs.next()) tagId = rs.getInt("id");
      rs.close();
      // No row, or an id of 0, counts as an unknown tag, which is reported through EventLog with
      // the device's Proxy property while the loop moves on.
      if (tagId > 0) {
        stTagLink.setInt(1, d.getUniqueId());
        stTagLink.setInt(2, tagId);
        final ResultSet rs2 = stTagLink.executeQuery();
        // The link is inserted only when absent, so a tag listed twice or already attached adds no
        // duplicate row.
        if (!rs2.next()) {
          stTagInsert.setInt(1, d.getUniqueId());
          stTagInsert.setInt(2, tagId);
          stTagInsert.executeUpdate();
        }
        rs2.close();
      } else {
        // Tag not found
        EventLog.warning(2, "Unknown tag \"" + tag.trim()
          + "\" specified for device by proxy, ignored.\n\n"
          + "Connecting via proxy: " + d.getProperty("Proxy"));
      }
    }
    stTagFind.close();
    stTagLink.close();
    stTagInsert.close();
    con.close();
  }

  @Override
  public final User findUser(String login) {
    // The result starts as an empty user with id 0, so a missing login or any failure returns an
    // unloaded user instead of throwing or returning null.
    final User result = new User();
    try {
      final Connection con = ConnectionManager.openConnection();

      // first, find user principal data
      PreparedStatement st = con.prepareStatement(
        "SELECT * FROM users WHERE login=?");
      st.setString(1, login);
      final ResultSet rs = st.executeQuery();
      if (rs.next()) result.load(rs);
      rs.close();
      st.close();

      // Unlike devices and models, a user's tags come only from tags whose hidden flag is true.
      if (result.isLoaded()) {
        // find associated tags
        st = con.prepareStatement("SELECT t.id, t.title"
          + " FROM tag_users tu, tags t"
          + " WHERE (tu.user_id=? AND tu.tag_id=t.id"
          + " AND t.hidden=true)");
        st.setInt(1, result.getUserId());
        final ResultSet rsTag = st.executeQuery();
        result.loadTags(rsTag);
        rsTag.close();
        st.close();
      }
      con.close();
    }
    catch (Exception e) {
      // Every exception, including connection and SQL errors, is logged with its stack trace and
      // not rethrown.
      EventLog.error(3, "Failed loading User[" + login
        + "] from database\n\n" + Log.stackTraceText(e));
    }
    return result;
  }

  @Override
  public final Device createDevice(final Map<String, String> properties,
      final int modelId) throws SQLException {
    final int uniqueId;
    try (final Connection con = ConnectionManager.openConnection()) {
    final Statement query = con.createStatement();
    final PreparedStatement stDeviceInsert;

    // Both branches insert the same row; only the non-SQLite statement asks the driver for
    // generated keys.
    if (sqlite) stDeviceInsert = con.prepareStatement("INSERT INTO devices"
      + " (serial, firmware, hwuid, model_id, description,"
      + " rsf_properties, lastlogin, created_at, updated_at) VALUES"
      + " (?,?,?,?,?,?,utc_timestamp(),utc_timestamp(),utc_timestamp())");
    else stDeviceInsert = con.prepareStatement("INSERT INTO devices"
      + " (serial, firmware, hwuid, model_id, description,"
      + " rsf_properties, lastlogin, created_at, updated_at) VALUES"
      + " (?,?,?,?,?,?,utc_timestamp(),utc_timestamp(),utc_timestamp())",
      Statement.RETURN_GENERATED_KEYS);
    stDeviceInsert.setString(1, properties.get("Serial"));
    stDeviceInsert.setString(2, properties.get("Firmware"));
    stDeviceInsert.setInt(3,
      Integer.parseInt(properties.get("MachineId"), 16));
    stDeviceInsert.setInt(4, modelId);
    // New devices get an empty description.
    stDeviceInsert.setString(5, "");
    stDeviceInsert.setString(6, buildProperties(properties));
    stDeviceInsert.executeUpdate();

    final ResultSet dbIds;
    // last_insert_rowid() reports the last insert on its own connection, so it must run on this
    // connection right after the insert.
    if (sqlite) dbIds = query.executeQuery("SELECT last_insert_rowid()");
    else dbIds = stDeviceInsert.getGeneratedKeys();
    // The first column of the first row is taken as the id; an empty result makes getInt throw
    // SQLException.
    dbIds.next();
    uniqueId = dbIds.getInt(1);
    dbIds.close();
    query.close();
    stDeviceInsert.close();

    // Retrieve default 'new' tag ID
    final PreparedStatement stTagFind =
      con.prepareStatement("SELECT id FROM tags WHERE title=?");
    stTagFind.setString(1, "new");
    final ResultSet rs = stTagFind.executeQuery();
    int tagId = 0;
    if (rs.next()) tagId = rs.getInt("id");
    rs.close();
    stTagFind.close();

    // Add 'new' tag to the device
    if (tagId > 0) {
      final PreparedStatement stTagInsert;
      stTagInsert = con.prepareStatement(
        "INSERT INTO tag_devices (device_id, tag_id) VALUES (?,?)");
      stTagInsert.setInt(1, uniqueId);
      stTagInsert.setInt(2, tagId);
      stTagInsert.executeUpdate();
      stTagInsert.close();
    }
    }

    // The returned device is built from the input map, not re-read from the row, with ModelId
    // added as a string such as "7".
    final Device device = new Device(uniqueId);
    device.putAllProperties(properties);
    device.setProperty("ModelId", "" + modelId);
    return device;
  }

  @Override
  public final void loadModels(Map<Integer, DeviceModel> models)
      throws SQLException {
    Connection con = ConnectionManager.openConnection();
    final Statement query = con.createStatement();
    ResultSet rs = query.executeQuery("SELECT * FROM models");
    while (rs.next()) {
      DeviceModel dmv = DeviceModel.fromResultSet(rs);
      // Models are keyed by their own id, so loading into a filled map replaces entries that have
      // the same id.
      models.put(new Integer(dmv.getId()), dmv);
    }
    rs.close();
    query.close();
    con.close();

    // Tags and rules are loaded for every model in the map, including any the caller put there
    // before the call, each query on its own connection.
    for (DeviceModel dmv : models.values()) {
      loadModelTags(dmv);
      loadModelIdentifications(dmv);
    }
  }

  // loads from database capabilities of the device
  private static void loadDeviceTags(Device dev) throws SQLException {
    Vector<String> capabilities = new Vector<String> ();
    Connection con = ConnectionManager.openConnection();
    final PreparedStatement query = con.prepareStatement("SELECT t.title"
      + " FROM tag_devices td, tags t WHERE td.device_id=?"
      + " AND td.tag_id=t.id AND t.hidden=false");
    query.setInt(1, dev.getUniqueId());
    ResultSet rs = query.executeQuery();
    while (rs.next())
      capabilities.add(rs.getString(1).toLowerCase());
    rs.close();
    query.close();
    con.close();
    dev.setCapabilities(capabilities);
  }

  // loads from database visible tags of the model
  private static void loadModelTags(DeviceModel dmv) throws SQLException {
    Vector<String> tags = new Vector<String> ();
    Connection con = ConnectionManager.openConnection();
    final PreparedStatement query = con.prepareStatement("SELECT t.title"
      + " FROM tag_models tm, tags t WHERE tm.model_id=? AND tm.tag_id=t.id"
      + " AND t.hidden=false");
    query.setInt(1, dmv.getId());
    ResultSet rs = query.executeQuery();
    while(rs.next())
      tags.add(rs.getString(1).toLowerCase());
    rs.close();
    query.close();
    con.close();
    dmv.setTags(tags);
  }

  private static void loadModelIdentifications(DeviceModel dmv)
      throws SQLException {
    // loading identification rules of the model
    Connection con = ConnectionManager.openConnection();
    final PreparedStatement query = con.prepareStatement(
      "SELECT * FROM model_identifications WHERE model_id=?");
    query.setInt(1, dmv.getId());
    ResultSet rs = query.executeQuery();
    while(rs.next()) {
      ModelRule mr = new ModelRule(rs.getInt("category"),
        rs.getString("value"));
      // category and value go into ModelRule unchanged; StubDatabase produces the same category
      // numbers from its ID, FW, TAC and TXT keys.
      dmv.addRule(mr);
    }
    rs.close();
    query.close();
    con.close();
  }

  @Override
  public final void updateLastLogout(final int deviceId){
    try {
      Connection con = ConnectionManager.openConnection();
      PreparedStatement query = con.prepareStatement("UPDATE devices SET"
        + " lastlogout=utc_timestamp() WHERE id=?");
      query.setInt(1, deviceId);
      query.executeUpdate();
      query.close();
      con.close();
    } catch(SQLException e){
      EventLog.error(3, "Unable to update LastLogout field for Device["
        + deviceId + "]\n\n" + Log.stackTraceText(e));
    }
  }

  @Override
  public final void updateAllLastLogout() {
    try {
      Connection con = ConnectionManager.openConnection();
      Statement query = con.createStatement();
      // Marks as logged out every device whose last login is newer than its last logout or which
      // has never logged out.
      query.executeUpdate("UPDATE devices SET"
        + " lastlogout=utc_timestamp() WHERE (lastlogin > lastlogout)"
        + " OR (lastlogout is NULL)");
      query.close();
      con.close();
    } catch(SQLException e){
      EventLog.error(3, "Unable to update LastLogout field for devices\n\n"
        + Log.stackTraceText(e));
    }
  }

  @Override
  public final Reservation findReservation(int reservationId)
      throws SQLException {
    Reservation result = null;
    final Connection con = ConnectionManager.openConnection();
    final PreparedStatement stFind =
      con.prepareStatement("SELECT * FROM reservations WHERE id=?");
    stFind.setInt(1, reservationId);
    final ResultSet rs = stFind.executeQuery();
    if (rs.next()) result = Reservation.fromResultSet(rs);
    rs.close();
    stFind.close();
    con.close();
    // A missing reservation is reported by SQLException, never by a null result.
    if (result == null) throw new SQLException("Reservation record "
      + reservationId + " not found");
    return result;
  }

  @Override
  public final void loadReservations(Map<Integer, Reservation> reservations) {
    try {
      final Connection con = ConnectionManager.openConnection();
      final Statement query = con.createStatement();
      final ResultSet rs = query.executeQuery("SELECT * FROM reservations"
        + " WHERE (utc_timestamp()<ends)");
      while (rs.next()) {
        final Reservation reservation = Reservation.fromResultSet(rs);
        reservations.put(reservation.getId(), reservation);
      }
      rs.close();
      query.close();
      con.close();
    } catch (SQLException e) {
      EventLog.error(3, "Failed loading reservations\n\n"
        + Log.stackTraceText(e));
    }
  }

  @Override
  public final void updateReservationEnd(int reservationId,
      Timestamp endsDateTime) throws SQLException {
    final Connection con = ConnectionManager.openConnection();
    final PreparedStatement stEnd =
      con.prepareStatement("UPDATE reservations SET ends=? WHERE id=?");
    final SimpleDateFormat df =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    // The end is written as UTC text with a fixed locale: a Timestamp at epoch millisecond 0
    // becomes "1970-01-01 00:00:00" whatever the server's zone.
    stEnd.setString(1, df.format(endsDateTime));
    stEnd.setInt(2, reservationId);
    stEnd.executeUpdate();
    stEnd.close();
    con.close();
  }

  /**
   * Create a sorted "name: value" properties string of the specified
   * properties, leaving out ModelId, Description, Credentials, Serial,
   * Name and UniqueId.
   */
  private static String buildProperties(Map<String, String> properties) {
    String result = "";
    // TreeMap orders keys by natural String order, so {Serial=A1, Proxy=p, Firmware=1.2} gives
    // "Firmware: 1.2\nProxy: p\n" with Serial left out; a null key would throw.
    final TreeMap<String, String> sorted =
      new TreeMap<String, String>(properties);
    for (Map.Entry<String, String> entry : sorted.entrySet()) {
      final String name = entry.getKey();
      if (!name.equals("ModelId") && !name.equals("Description")
          && !name.equals("Credentials") && !name.equals("Serial")
          && !name.equals("Name") && !name.equals("UniqueId"))
        result += name + ": " + entry.getValue() + "\n";
    }
    return result;
  }
}
