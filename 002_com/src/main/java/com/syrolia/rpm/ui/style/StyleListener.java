/*
 * Callback contract for pointer, key and character events from styles.
 */
package com.syrolia.rpm.ui.style;

import java.awt.Point;

public interface StyleListener {

    void onPointer(int state, Point position);

    void onKey(int state, StyleElement key);

    void onEvent(int character);
}
