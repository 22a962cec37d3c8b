/*
 * Holds four strings fixed at construction with no setters, so an entry is read-only once built;
 * size and default stay as text.
 */
package SelriRex;

/**
 * A column of the engine's table: name, type, size and default.
 */
class ColumnEntry {
    private String name;
    private String type;
    private String size;
    private String defaultValue;

    ColumnEntry(String name, String type, String size, String defaultValue) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    /**
     * Returns the default exactly as stored, null included; nothing here parses or checks it.
     */
    public String getDefault() {
        return defaultValue;
    }
}
