/*
 * Holds one field description as six strings. The constructor sets all six at once, the getters
 * read them back, and nothing in the class changes them afterwards.
 */
package SelriRex;

/**
 * A field of the engine's last result: name, type, length, default, label and scale.
 */
class FieldEntry {
    private String name;
    private String type;
    /**
     * Length and scale are kept as text, not as parsed numbers.
     */
    private String length;
    /**
     * Named defaultValue because default is a Java keyword; getDefault returns it.
     */
    private String defaultValue;
    private String label;
    private String scale;

    FieldEntry(String name, String type, String length, String defaultValue, String label, String scale) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.defaultValue = defaultValue;
        this.label = label;
        this.scale = scale;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLength() {
        return length;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getLabel() {
        return label;
    }

    public String getScale() {
        return scale;
    }
}
