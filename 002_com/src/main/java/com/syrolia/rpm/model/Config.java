/*
 * Holds the application settings in one static instance. load builds it by reading a properties
 * file under the platform documents path, and every other static method reads or writes that
 * instance, so load must run first. Each persisted setter stores its key and rewrites the whole
 * file at once, and each getter returns the stored text or a default. Servers, scale and path stay
 * in memory only. Window bounds are kept per mode together with the screen size they were saved
 * on.
 */
package com.syrolia.rpm.model;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.syrolia.log.Log;
import com.syrolia.rpm.platform.Platform;

public final class Config
{
private static Config instance;
/**
 * Starts as the bare file name. The constructor replaces it with the resolved full path, and save
 * writes to that path.
 */
static private String configPath = "rpmconfig.properties";
private Properties properties;
private List<String> servers = new ArrayList<String>();

private int scale;
private String path;

public static void load(String configPath)
{
    // Calling load again drops the earlier servers, scale and path, since each comes from the new
    // instance.
    instance = new Config(configPath);
}

/**
 * A missing or unreadable file leaves the properties empty, so every getter falls back to its
 * default.
 */
private Config(String configPath)
{
    // For example, the default name becomes the documents path, then File.separator, then
    // rpmconfig.properties. This happens before loading, so a later save targets the same file.
    Config.configPath = Platform.getDocumentsPath() + File.separator + configPath;
    properties = new Properties();

    try {
        InputStream stream = new FileInputStream(Config.configPath);
        try {
            properties.load(stream);
        } finally {
            // Closing in finally releases the file even when load throws.
            stream.close();
        }
    } catch (Exception e) {
        Log.info("Failed to load configuration, using default values");
    }
}

/**
 * Writes every property with no header comment. A failure is only logged, so the change stays in
 * memory for this run.
 */
private void save()
{
    try {
        OutputStream stream = new FileOutputStream(configPath);
        properties.store(stream, null);
        stream.close();
    } catch (Exception e) {
        Log.info("Failed to save configuration: " + e.getMessage());
    }
}

public static void addServer(String server)
{
    // Servers are held in memory only and never stored in the properties file.
    instance.servers.add(server);
}

public final static List<String> getServers()
{
    return instance.servers;
}

/**
 * A non-numeric argument throws NumberFormatException here.
 */
public final static void setScale(String arg)
{
    instance.scale = Integer.parseInt(arg);
}

public final static void setPath(String value)
{
    instance.path = value;
}

public final static String getPath()
{
    return instance.path;
}

/**
 * Like the other persisted setters, this saves immediately, so each call rewrites the whole file.
 */
public final static void setWorkFolder(String value)
{
    instance.properties.setProperty("WorkFolder", value);
    instance.save();
}

public final static String getWorkFolder()
{
    return instance.properties.getProperty("WorkFolder", Platform.getDocumentsPath());
}

public final static void setVideoCodec(String value)
{
    instance.properties.setProperty("VideoCodec", value);
    instance.save();
}

public final static String getVideoCodec()
{
    return instance.properties.getProperty("VideoCodec", "");
}

public final static void setAudioDevice(String value)
{
    instance.properties.setProperty("AudioDevice", value);
    instance.save();
}

/**
 * Disabled is represented by the localised text itself. hasAudioDevice is therefore false both
 * when the key is unset and when that text was stored.
 */
public final static String getAudioDevice()
{
    return instance.properties.getProperty("AudioDevice", Messages.getString("options.audiodevice.disabled"));
}

public final static boolean hasAudioDevice()
{
    return !getAudioDevice().equals(Messages.getString("options.audiodevice.disabled"));
}

public final static void setVideoDevice(String value)
{
    instance.properties.setProperty("VideoDevice", value);
    instance.save();
}

public final static String getVideoDevice()
{
    return instance.properties.getProperty("VideoDevice", Messages.getString("options.videodevice.disabled"));
}

public final static void setShowOptionsOnStartup(boolean value)
{
    instance.properties.setProperty("ShowOptionsOnStartup", Boolean.toString(value));
    instance.save();
}

public final static boolean isShowOptionsOnStartup()
{
    // Only the text true, in any case, reads as true; any other stored value reads as false.
    return instance.properties.getProperty("ShowOptionsOnStartup", "false").equalsIgnoreCase("true");
}

public final static void setInstallPath(String value)
{
    instance.properties.setProperty("InstallPath", value);
    instance.save();
}

public final static String getInstallPath()
{
    return instance.properties.getProperty("InstallPath", "");
}

public final static void setCompact(boolean compact)
{
    instance.properties.setProperty("Compact", Boolean.toString(compact));
    instance.save();
}

public final static boolean isCompact()
{
    return instance.properties.getProperty("Compact", "false").equalsIgnoreCase("true");
}

public final static void setQuality(int value)
{
    instance.properties.setProperty("Quality", "" + value);
    instance.save();
}

/**
 * Defaults to 4 when unset. A stored non-numeric value throws NumberFormatException.
 */
public final static int getQuality()
{
    return Integer.parseInt(instance.properties.getProperty("Quality", "4"));
}

public final static void setFullScreen(boolean isFullScreen)
{
    instance.properties.setProperty("FullScreen", Boolean.toString(isFullScreen));
    instance.save();
}

public final static void setForceFullScreen(boolean isForceFullScreen)
{
    instance.properties.setProperty("ForceFullScreen", Boolean.toString(isForceFullScreen));
    instance.save();
}

public final static boolean isForceFullScreen()
{
    return instance.properties.getProperty("ForceFullScreen", "false").equalsIgnoreCase("true");
}

public final static void setToolbarVisible(boolean isToolbarVisible)
{
    instance.properties.setProperty("ToolbarVisible", Boolean.toString(isToolbarVisible));
    instance.save();
}

public final static boolean isToolbarVisible()
{
    return instance.properties.getProperty("ToolbarVisible", "true").equalsIgnoreCase("true");
}


/**
 * Saved bounds are returned only when a WindowX key exists for the prefix and the saved screen
 * size equals the current one. Otherwise the result is an empty Rectangle at 0,0 with zero size.
 * For example, bounds saved on a 1920x1080 screen and read on a 1280x1024 screen give that empty
 * Rectangle.
 */
public final static Rectangle getWindowBounds(boolean compact)
{
    String prefix = compact ? "compact" : "std";
    Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    Dimension screenSize = new Dimension(
            Integer.parseInt(instance.properties.getProperty(prefix + "ScreenW", "" + screenBounds.getSize().width)),
            Integer.parseInt(instance.properties.getProperty(prefix + "ScreenH", "" + screenBounds.getSize().height)));

    // Only WindowX is checked; saveWindowBounds always writes Y, W and H with it. If ScreenW or
    // ScreenH is absent, it defaults to the current size, so the size test passes.
    if (instance.properties.containsKey(prefix + "WindowX") && screenBounds.getSize().equals(screenSize)) {
        int x = Integer.parseInt(instance.properties.getProperty(prefix + "WindowX"));
        int y = Integer.parseInt(instance.properties.getProperty(prefix + "WindowY"));
        int w = Integer.parseInt(instance.properties.getProperty(prefix + "WindowW"));
        int h = Integer.parseInt(instance.properties.getProperty(prefix + "WindowH"));
        return new Rectangle(x, y, w, h);
    }

    return new Rectangle();
}

/**
 * The current screen size is stored next to the bounds so getWindowBounds can reject them after a
 * resolution change.
 */
public final static void saveWindowBounds(boolean compact, Rectangle bounds)
{
    String pre = compact ? "compact" : "std";
    instance.properties.setProperty(pre + "WindowX", "" + bounds.x);
    instance.properties.setProperty(pre + "WindowY", "" + bounds.y);
    instance.properties.setProperty(pre + "WindowW", "" + bounds.width);
    instance.properties.setProperty(pre + "WindowH", "" + bounds.height);
    final Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    instance.properties.setProperty(pre + "ScreenW", "" + screenBounds.getSize().width);
    instance.properties.setProperty(pre + "ScreenH", "" + screenBounds.getSize().height);
    instance.save();
}

}
