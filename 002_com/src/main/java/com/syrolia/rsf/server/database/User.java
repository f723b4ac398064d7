/*
 * Represents a user either loaded from the users table with its hidden tags, or created empty with
 * id 0 or by login with id 1, and keeps the Connection listeners attached to that user. isLoaded,
 * equals and SqlDatabase.findUser all rely on id 0 meaning no user.
 */
package com.syrolia.rsf.server.database;

import com.syrolia.rsf.core.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uživatel zařízení.
 */
public class User {

  private int userId;
  private String login;
  private String displayName;
  private String password;
  /**
   * A copy-on-write list, so adds and removes from different threads need no extra locking.
   */
  private List<Connection> listeners = new CopyOnWriteArrayList<Connection>();
  /**
   * Maps tag title to tag id; titles are kept as stored, so hasPluginTag matches only the exact
   * lower-case "plugin".
   */
  private Map<String, Integer> tags;

  /**
   * Konstruktor pro nepřihlášeného uživatele
   */
  public User() {
    this.userId = 0;
    tags = new HashMap<String, Integer>();
  }

  /**
   * Konstruktor pro přihlášeného uživatele
   */
  public User(String login) {
    this.userId = 1;
    this.login = login;
    tags = new HashMap<String, Integer>();
  }

  /**
   * Je-li userId nenulové, pak je uživatel platný
   */
  public final boolean isLoaded() {
    return (userId != 0) ? true : false;
  }

  public final int getUserId() {
    return userId;
  }

  public final String getLogin() {
    return login;
  }

  public final boolean hasPluginTag() {
    return tags.containsKey("plugin");
  }

  public final void addListener(final Connection listener) {
    listeners.add(listener);
  }

  public final boolean removeListener(final Connection listener) {
    return listeners.remove(listener);
  }

  public final boolean hasListeners() {
    return (listeners.size() > 0) ? true : false;
  }

  public final boolean hasListener(final Connection listener) {
    return listeners.contains(listener);
  }

  // načte z databáze informace uživateli
  public final void load(ResultSet rs) throws SQLException {
    userId = rs.getInt("id");
    login = rs.getString("login");
    displayName = rs.getString("displayname");
    password = rs.getString("password");
  }

  // načte tagy které má uživatel v databázi uložené
  public final void loadTags(ResultSet rs) throws SQLException {
    // Replaces any earlier tags; column 1 must be the id and column 2 the title, as the query in
    // SqlDatabase.findUser selects them.
    tags = new HashMap<String, Integer>();
    while (rs.next())
      tags.put(rs.getString(2), rs.getInt(1));
  }

  @Override
  public String toString() {
    final StringBuffer result = new StringBuffer();
    result.append(this.displayName == null ? "<undefined>" : displayName);
    result.append(" (");
    result.append(this.login == null ? "<undefined>" : login);
    result.append(")");
    return result.toString();
  }

  @Override
  public boolean equals(Object obj) {
    // Uživatelé jsou totožní, mají-li stejný ID
    if(!obj.getClass().equals(User.class)) return false;
    final User u = (User)obj;
    if (u.userId != this.userId) return false;
    return true;
  }
}
