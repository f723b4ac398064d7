package com.syrolia.rpm;

/**
 * Names, version and resource folder of the application.
 */
public final class AppInfo {

    /** Secret that the activation code of a device is derived from. */
    public static final byte[] keyBytes = "RPM remote phone monitor".getBytes();

    /** Trial overlay drawn over every ImageExpo frame of a device without activation. */
    public static final java.net.URL OVERLAY_IMAGE = AppInfo.class.getResource("/data/imageexpohttp/overlay.png");

    private static final String NAME = "RPM";

    private static final String VERSION = "1.0";

    /** Class-path folder of the common data files, with no trailing slash. */
    private static final String DATA_PATH = "/data/common";

    private AppInfo() {
    }

    public static String getAppName() {
        return NAME;
    }

    /** Name used for the settings file. */
    public static String getName() {
        return NAME;
    }

    /** Name shown in the About menu item. */
    public static String getDisplayName() {
        return NAME;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getDataPath() {
        return DATA_PATH;
    }
}
