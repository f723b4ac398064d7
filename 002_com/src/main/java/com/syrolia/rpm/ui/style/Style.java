/*
 * Collects the parts of one screen style: named regions, one key graphic per style element, and
 * the keymap the style draws its keys from. The loader fills it through addRegion, addKeyImage and
 * setKeys, and the lookups by name, device code or PC code then read those maps. setKeys must run
 * before any key lookup, because the keymap field starts unset.
 */
package com.syrolia.rpm.ui.style;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public final class Style {

    private Map<String, KeyRegion> regions;
    private Map<StyleElement, KeyGraphic> images;
    /**
     * Set by setKeys, which stores the caller's map reference and does not copy it.
     */
    private Map<String, StyleElement> keys;

    Style() {
        regions = new HashMap<String, KeyRegion>();
        images = new HashMap<StyleElement, KeyGraphic>();
    }

    /**
     * Requires a region named "0", whose size is taken as the size of the whole style.
     */
    final Dimension getSize() {
        return getRegion("0").bounds.getSize();
    }

    final KeyRegion getRegion(String name) {
        return regions.get(name);
    }

    final Collection<KeyRegion> getRegions() {
        return regions.values();
    }

    final Collection<KeyGraphic> getImages() {
        return images.values();
    }

    public final Collection<StyleElement> getKeys() {
        // Builds a new TreeSet on each call, so the result is sorted by the elements' natural
        // order and changing it leaves the keymap untouched.
        return new TreeSet<StyleElement>(keys.values());
    }

    public final StyleElement getKeyByDevice(int deviceCode) {
        // Linear scan that returns null when no key matches; if several keys share a code, HashMap
        // iteration order decides which one is returned.
        Iterator<StyleElement> it = keys.values().iterator();
        while (it.hasNext()) {
            StyleElement key = it.next();
            if (key.deviceCode == deviceCode) {
                return key;
            }
        }
        return null;
    }

    public final StyleElement getKeyByPc(int pc) {
        Iterator<StyleElement> it = keys.values().iterator();
        while (it.hasNext()) {
            StyleElement key = it.next();
            if (key.keyCode == pc) {
                return key;
            }
        }
        return null;
    }

    public final StyleElement getKey(String keyName) {
        return this.keys.get(keyName);
    }

    final void addRegion(String name, Point position, Dimension dim, boolean touchable, boolean rotated) {
        KeyRegion region = new KeyRegion(name, position, dim, touchable);
        region.rotated = rotated;
        // Regions are keyed by name, so a repeated name replaces the earlier region.
        regions.put(name, region);
    }

    final void addKeyImage(StyleElement element, Point position, BufferedImage normal,
            BufferedImage pressed, BufferedImage rollover) {
        images.put(element, new KeyGraphic(element, position, normal, pressed, rollover));
    }

    final void setKeys(Map<String, StyleElement> keys) {
        this.keys = keys;
    }
}
