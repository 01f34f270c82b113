/*
 * Looks up user-facing text by key in the "resources.Messages" bundle, which is loaded on the
 * first call and kept in a static field for all later calls.
 */
package de.valrevik.bumb_l_b.qos_tool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Message {
    private static ResourceBundle bundle = null;

    public static String get(String resourceName) {
        if (bundle == null) {
            loadBundle();
        }
        try {
            return bundle.getString(resourceName);
        } catch (MissingResourceException e) {
            // A key missing from the bundle gives this fixed placeholder text instead of an
            // exception.
            return "<missing string resource>";
        }
    }

    private static void loadBundle() {
        try {
            bundle = ResourceBundle.getBundle("resources.Messages");
        } catch (MissingResourceException e) {
            throw new RuntimeException("Cannot load String resources.", e);
        }
    }
}
