package com.syrolia.rpm.debuglog.ui;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import com.syrolia.log.Log;

/**
 * This class is responsible for loading and storing configuration
 * changes made to the user interface like selected log names and
 * window sizes and positions.
 */
public class ConfigStore {
    private Properties properties = new Properties();
    private File file;
    
    /**
     * Creates a new {@link ConfigStore}.
     * 
     * @param hostname  The hostname of the remote device.
     */
    public ConfigStore(String hostname) {
        try {
            // The file name depends on the hostname, so each remote device keeps its own window
            // layout and log list in the user's home directory.
            file = new File(System.getProperty("user.home"),
                "rpmdebug-" + hostname + ".properties");
            properties.load(new FileInputStream(file));
        } catch (Exception e) {
            // Any failure to read the per-host file, including its absence on first run, falls
            // through to the defaults loaded from the classpath.
            try {
                // Fall back to the defaults bundled with the application
                URL url = ConfigStore.class.getClassLoader().getResource(
                    "config/rpmdebug.properties");
                properties.load(url.openStream());
                Log.warn("Failed to load configuration, using defaults");
            } catch (Exception ex) {
                // If the defaults fail too, the properties stay empty and loadBounds still works
                // from its own built-in default.
                Log.warn("Failed to load default configuration");
            }
        }
    }
    
    /**
     * Saves the specified list of log names.
     * 
     * @param logNames      The list of log names.
     */
    public final void saveLines(List<String> logNames) {
        // Each log name is stored under its list index as the key, so "0", "1" and so on.
        // loadLines tells these entries apart from other settings by that numeric key. Keys
        // left from a longer list are removed, so their names do not come back.
        for (int i = logNames.size(); properties.remove(String.valueOf(i)) != null; i++);
        for (int i = 0; i < logNames.size(); i++) {
            properties.setProperty(String.valueOf(i), logNames.get(i));
        }
        save();
    }
    
    /**
     * Loads a list of previously stored log names.
     * 
     * @param logNames      A list to return the log names to.
     */
    public final void loadLines(List<String> logNames) {
        // The keys are taken in numeric order, so the names come back in their saved order.
        TreeSet<String> sorted = new TreeSet<String>(
            Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        sorted.addAll(properties.stringPropertyNames());
        Enumeration keys = Collections.enumeration(sorted);
        
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            
            try {
                // The parsed value is discarded. The call only tests whether the key is an
                // integer, which marks it as a stored log name.
                new Integer(key);
                logNames.add(properties.getProperty(key));
            } catch (NumberFormatException e) {
                // Ignore this, it's a property other than the integers
            }
        }
    }
    
    /**
     * Saves the window bounds to the configuration store.
     * 
     * @param windowBounds  The bounds to save.
     */
    public final void saveBounds(Rectangle windowBounds) {
        // Bounds are written as "x,y,width,height", for example "10,20,800,600", which is the
        // format loadBounds splits.
        StringBuffer buf = new StringBuffer();
        buf.append(windowBounds.x).append(",").append(windowBounds.y)
            .append(",");
        buf.append(windowBounds.width)
            .append(",").append(windowBounds.height);
        
        properties.setProperty("window.bounds", buf.toString());
        
        save();
    }
    
    /**
     * Loads the previously stored window bounds.
     */
    public final Rectangle loadBounds() {
        Rectangle windowBounds = new Rectangle();
        // Without a saved value the window opens at the origin with a size of 800 by 600.
        String bounds = properties.getProperty(
            "window.bounds", "0,0,800,600");
        String[] params = bounds.split(",");

        windowBounds.setLocation(
            Integer.parseInt(params[0]), Integer.parseInt(params[1]));
        windowBounds.setSize(
            Integer.parseInt(params[2]), Integer.parseInt(params[3]));
        
        return windowBounds;
    }
    
    /**
     * Saves the properties to disk.
     */
    private void save() {
        try {
            // The whole property set is rewritten on every save. A write failure is only logged,
            // so the change lives on in memory for this session.
            properties.store(new FileOutputStream(file), null);
        } catch (Exception e) {
            Log.warn("Failed to save configuration: " + e.getMessage());
        }
    }
}
