package com.syrolia.rpm.ui.style;

/**
 * A screen orientation of a theme: its name and the device key code that selects it (0 if none).
 */
public final class Orientation {

    public final String name;
    /**
     * Both fields are final, so an orientation cannot change once built.
     */
    public final int keyCode;

    public Orientation(String name, int keyCode) {
        this.name = name;
        this.keyCode = keyCode;
    }
}
