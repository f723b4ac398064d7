package com.syrolia.rsf;

/**
 * Application values of the RSF server.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static String getVersion() {
        // The version is fixed in code.
        return "4.18.1800";
    }

    /**
     * Classpath resource (java.util.Properties: db.driver, db.url, db.user, db.pwd or db.datasource)
     * that the SQL store connects with.
     */
    public static String getDatabaseUrl() {
        // This is a classpath resource name, not a JDBC URL.
        return "rsf-database.properties";
    }
}
