package com.syrolia.rsf;

import com.syrolia.rsf.server.database.StorageManager;

import java.sql.SQLException;

/**
 * Licence check of the server: reads the stored licence key.
 */
public final class LicenseValidator {

    private LicenseValidator() {
    }

    /**
     * @return true if a licence key is stored.
     * @throws SQLException if the settings cannot be read.
     */
    public static boolean validate() throws SQLException {
        String key = StorageManager.getStore().getSetting("license_key");
        // Only presence is checked: null or an empty string fails, and any other value passes.
        return key != null && key.length() > 0;
    }
}
