/*
 * Serves interface text from a resource bundle loaded once at class initialisation. A missing key
 * makes getString throw MissingResourceException.
 */
package com.syrolia.rpm.model;

import java.util.ResourceBundle;

/**
 * Text of the controls of the application
 */
public final class Messages {
    private static final Messages instance = new Messages();

    private ResourceBundle bundle;

    private Messages() {
        bundle = ResourceBundle.getBundle("data/common/localisation");
    }

    public static String getString(String key) {
        return instance.bundle.getString(key);
    }

}
