package SelriRex;

import java.util.TreeMap;

/**
 * Named attributes of a column or row (ColumnName, DataType, isKey...); names ignore case.
 */
public class ColumnMetadata {
    /**
     * With case-insensitive order, "ColumnName" and "columnname" are one key; setting it again
     * replaces the value.
     */
    private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
