/*
 * Holds a named rectangle built from a position and size, with flags for whether it accepts touch
 * and is rotated.
 */
package com.syrolia.rpm.ui.style;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public final class KeyRegion {

    public String name;
    public Rectangle bounds;
    public boolean touchable, rotated;

    KeyRegion(String name, Point position, Dimension dim, boolean touchable) {
        this.name = name;
        this.bounds = new Rectangle(position, dim);
        this.touchable = touchable;
        this.rotated = false;
    }
}
