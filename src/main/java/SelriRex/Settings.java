/*
 * Stores string settings by name in a Properties table, with one shared process-wide instance.
 */
package SelriRex;

import java.util.Properties;

/**
 * Named settings of the engine; current holds the process-wide ones.
 */
public class Settings {
    public static final Settings current = new Settings();

    private final Properties values = new Properties();

    public void set(String name, String value) {
        // Properties rejects a null name or value with a NullPointerException.
        values.setProperty(name, value);
    }

    public String get(String name) {
        return values.getProperty(name);
    }

    public String getString(String name, String defaultValue) {
        // Returns defaultValue when the name was never set.
        return values.getProperty(name, defaultValue);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        // Passes the raw value to StringUtils.toBoolean together with the default; the value is
        // null when the name is unset.
        return StringUtils.toBoolean(get(name), defaultValue);
    }
}
