package com.syrolia.rpm.ui.style;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A loaded layout file: its merged XML, the keys of each keymap by name, its styles (one per
 * screen size) and its orientations.
 */
public final class StyleTheme {

    private String name;
    private byte[] data;
    private Properties properties;
    private String source;
    /**
     * Keymap name to key name to element; putKey creates the inner map on a keymap's first key.
     */
    private Map<String, Map<String, StyleElement>> keymaps = new HashMap<String, Map<String, StyleElement>>();
    private List<Style> layouts = new ArrayList<Style>();
    private List<Orientation> orientations = new ArrayList<Orientation>();

    StyleTheme(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * The device key table of the keymap read last, and its type name.
     */
    final void setProperties(Properties properties, String type) {
        // Each call replaces the earlier table, so only the keymap read last is kept.
        this.properties = properties;
        this.source = type;
    }

    public final Properties getProperties() {
        return properties;
    }

    public final String getSource() {
        return source;
    }

    final void putKey(StyleElement element, String keymap) {
        Map<String, StyleElement> keys = keymaps.get(keymap);
        if (keys == null) {
            keys = new HashMap<String, StyleElement>();
            keymaps.put(keymap, keys);
        }
        // A repeated key name in the same keymap replaces the earlier element.
        keys.put(element.name, element);
    }

    /**
     * The keys of a keymap by name, or null if the keymap is not defined.
     */
    final Map<String, StyleElement> getKeymap(String keymap) {
        return keymaps.get(keymap);
    }

    final StyleElement getKey(String keyName, String keymap) {
        Map<String, StyleElement> keys = keymaps.get(keymap);
        return keys == null ? null : keys.get(keyName);
    }

    final void addLayout(Style style) {
        layouts.add(style);
    }

    public final List<Style> getLayouts() {
        // The live list is returned, so callers see later additions.
        return layouts;
    }

    final void addOrientation(Orientation orientation) {
        orientations.add(orientation);
    }

    public final List<Orientation> getOrientations() {
        return orientations;
    }

    /**
     * The style whose screen "0" is nearest to the given size (the same size if there is one);
     * the first style when no size is known yet.
     */
    public final Style findBestLayout(Dimension size) {
        // With no style added this throws IndexOutOfBoundsException, even for a null size.
        Style best = layouts.get(0);
        if (size != null) {
            int bestDistance = Integer.MAX_VALUE;
            for (Style style : layouts) {
                Dimension d = style.getSize();
                // The distance is the sum of the width and height differences, so 480x800 against
                // 480x854 gives 54. The strict comparison keeps the earlier style on a tie.
                int distance = Math.abs(d.width - size.width) + Math.abs(d.height - size.height);
                if (distance < bestDistance) {
                    best = style;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /**
     * The name the keymap table gives a device key code, or the code itself if it has none.
     */
    public final String getKeyName(int deviceCode) {
        // setProperties must have been called first. The name order is unspecified, so if two
        // names share a code, either may be returned.
        for (String key : properties.stringPropertyNames()) {
            String spec = properties.getProperty(key);
            // Values are decimal or "0x" hex ("0x1A" is 26); any other text throws
            // NumberFormatException.
            if ((spec.startsWith("0x") ? Integer.parseInt(spec.substring(2), 16) : Integer.parseInt(spec)) == deviceCode) {
                return key;
            }
        }
        // With no match the code is returned as decimal text.
        return String.valueOf(deviceCode);
    }
}
