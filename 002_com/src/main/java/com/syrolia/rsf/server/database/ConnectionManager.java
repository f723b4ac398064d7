/*
 * Loads database settings from a classpath properties resource once and hands out JDBC
 * connections, either from a JNDI data source named by db.datasource or through DriverManager with
 * db.url, db.user and db.pwd. loadConfig must run before openConnection or isSqlite, since both
 * read the static properties map it fills.
 */
package com.syrolia.rsf.server.database;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ConnectionManager {

  private static Map<String, String> properties;
  private static javax.sql.DataSource dataSource;

  private ConnectionManager() {
  }

  public static void loadConfig(final String resource) throws IOException {
    final java.net.URL resUrl =
      ConnectionManager.class.getClassLoader().getResource(resource);
    if (resUrl == null)
      throw new IOException(resource + " not found from classpath");
    final java.util.Properties fileProps = new java.util.Properties();
    try (java.io.InputStream in = resUrl.openStream()) { fileProps.load(in); }
    final Map<String, String> props2 = new HashMap<String, String>();
    for (Map.Entry<Object, Object> entry : fileProps.entrySet())
      props2.put((String)entry.getKey(), (String)entry.getValue());
    // Only the first load takes effect; later calls still read and parse the resource but leave
    // the stored settings and data source unchanged.
    if (properties == null) {
      properties = props2;
      if (properties.get("db.datasource") != null) {
        try {
          final javax.naming.Context initCtx =
            new javax.naming.InitialContext();
          final javax.naming.Context envCtx =
            (javax.naming.Context)initCtx.lookup("java:comp/env");
          dataSource = (javax.sql.DataSource)envCtx.lookup(
            properties.get("db.datasource"));
        }
        catch (javax.naming.NamingException e) {
          throw new IOException("Failed to look up JNDI datasource \""
            + properties.get("db.datasource") + "\", error: "
            + e.getMessage());
        }
      } else {
        // Load driver class
        try {
          // Creating an instance of the class named by db.driver loads it so DriverManager can use
          // it; any failure, including a missing key, is rethrown as IOException.
          Class.forName(properties.get("db.driver")).newInstance();
        }
        catch (Exception e) {
          throw new IOException("Failed to load JDBC driver: "
            + e.getMessage());
        }
      }
    }
  }

  public static Connection openConnection() throws SQLException {
    synchronized(properties) {
      assert properties != null : "Call initialize() first.";
      // A data source found through JNDI takes precedence over the URL settings.
      if (dataSource != null) {
        return dataSource.getConnection();
      } else {
        return DriverManager.getConnection(properties.get("db.url"),
          properties.get("db.user"), properties.get("db.pwd"));
      }
    }
  }

  public static boolean isSqlite() {
    // Matches case-insensitively anywhere in db.url, so "jdbc:sqlite:rsf.db" counts; with no URL,
    // as when only a data source is configured, the answer is false.
    final String url = properties.get("db.url");
    return (url != null && url.toLowerCase().indexOf("sqlite") >= 0);
  }
}
