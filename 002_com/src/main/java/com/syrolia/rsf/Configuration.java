package com.syrolia.rsf;

/**
 * Server settings given on the command line as system properties.
 */
public final class Configuration {

    private Configuration() {
    }

    /**
     * Reservations are managed when the system property rsf.reservations is "true".
     */
    public static boolean reservationsEnabled() {
        // This is true only for "true", in any case; a missing or different value gives false.
        return Boolean.getBoolean("rsf.reservations");
    }
}
