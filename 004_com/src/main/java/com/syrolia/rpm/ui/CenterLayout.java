/*
 * Keeps no per-component state, so the add and remove hooks do nothing and only component order
 * matters. Each layout pass reads the first child's current preferred size and the parent's
 * current size.
 */
package com.syrolia.rpm.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Layout manager that centers the first component of a
 * container at its preferred size
 */
public final class CenterLayout implements LayoutManager {
    public final void addLayoutComponent(String name, Component comp) {
    }

    public final void layoutContainer(Container parent) {
        if (parent.getComponentCount() > 0) {
            Component child = parent.getComponent(0);
            Dimension prefDimension = child.getPreferredSize();
            Dimension parentSize = parent.getSize();

            // Offsets are half the spare space: a 200x100 child in a 500x300 parent lands at (150,
            // 100). A child larger than the parent gets negative offsets.
            child.setBounds(new Rectangle(
                                 (parentSize.width - prefDimension.width) / 2,
                                 (parentSize.height - prefDimension.height) / 2,
                                 prefDimension.width,
                                 prefDimension.height));
        }
    }

    public final Dimension minimumLayoutSize(Container p) { return null; }
    public final Dimension preferredLayoutSize(Container p) { return null; }

    public final void removeLayoutComponent(Component comp) {
    }
}
