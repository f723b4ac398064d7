/*
 * Keeps window size and position, table column widths and recently used paths in a properties file
 * in the user's home directory, named from the constructor argument. Call load before the getters,
 * or each getter returns its default. Setters change only memory until save writes every key back.
 * Sizes and positions are stored as text such as 1024x768 and parsed again on read.
 */
package com.syrolia.rpm.ftp.dialogs;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;


public final class Settings {
    private Properties properties = new Properties();
    private File file;

    public Settings(String name) {
        // With name main the file is rpmftp-main.properties under user.home.
        file = new File(System.getProperty("user.home"), "rpmftp-" + name +
                        ".properties");
    }

    public final void load() throws IOException {
        // A missing file is not an error: the properties stay empty and every getter returns its
        // default.
        if (file.exists()) {
            System.out.println("Load: " + file);
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    public final void save() throws IOException {
        properties.store(new FileOutputStream(file), null);
    }

    public final void setColumnWidth(String panelId, int column, int width) {
        properties.setProperty("column." + panelId + "." + column,
                               Integer.toString(width));
    }

    public final int getColumnWidth(String panelId, int column) {
        // The key is column.<panelId>.<column>. The method returns -1 when the key is absent, and
        // a stored value that is not an integer makes parseInt throw NumberFormatException.
        String key = "column." + panelId + "." + column;
        if (properties.containsKey(key))
            return Integer.parseInt(properties.getProperty(key));
        return -1;
    }

    public final Dimension getWindowSize() {
        Dimension d = new Dimension(800, 600);
        if (properties.containsKey("window.size")) {
            String[] split = properties.getProperty("window.size").split("x");
            // A value that does not split into exactly two parts on x, such as 800, keeps the
            // 800x600 default. Non-numeric parts make parseDouble throw.
            if (split.length == 2) {
                d.setSize(Double.parseDouble(split[0]),
                          Double.parseDouble(split[1]));
            }
        }
        return d;
    }

    public final void setWindowSize(Dimension size) {
        if (size.width > 0 && size.height > 0)
            properties.setProperty("window.size",
                                   size.width + "x" + size.height);
    }

    public final void setWindowLocation(Point location) {
        // A zero or negative coordinate on either axis is not stored, so a window at the left or
        // top screen edge keeps the previously saved location.
        if (location.x > 0 && location.y > 0)
            properties.setProperty("window.location",
                                   location.x + "x" + location.y);
    }

    public final Point getWindowLocation() {
        Point l = new Point(50, 50);
        if (properties.containsKey("window.location")) {
            String[] split = properties.getProperty("window.location").split("x");
            if (split.length == 2) {
                l.setLocation(Double.parseDouble(split[0]),
                              Double.parseDouble(split[1]));
            }
        }
        return l;
    }

    public final boolean hasRecentPc() {
        if (!properties.containsKey("recent.pc"))
            return false;
        String value = properties.getProperty("recent.pc");
        if (value == null)
            return false;
        // True only for a non-empty path that exists on disk now, so a deleted folder counts as no
        // recent path.
        if (value.length() > 0) {
            File dir = new File(properties.getProperty("recent.pc"));
            return dir.exists();
        }
        return false;
    }

    public final boolean hasRecent(String type) {
        if (properties.containsKey("recent." + type)) {
            String value = properties.getProperty("recent." + type);
            if (value == null)
                return false;
            if (value.length() > 0)
                return true;
            return false;
        }
        return false;
    }

    public final String getRecentPc() {
        return properties.getProperty("recent.pc");
    }

    public final void setRecentPc(String path) {
        properties.setProperty("recent.pc", path);
    }

    public final String getRecent(String type) {
        return properties.getProperty("recent." + type);
    }

    public final void setRecent(String type, String path) {
        properties.setProperty("recent." + type, path);
    }
}
