// Stand-in for the host engine that loads the ad-report operations: a record of named values (names ignore
// case), used for inputs, request properties and output rows.
package SelriRex;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class PropertySet {
    private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private HashMap columnIndexes = new HashMap();
    private Vector rowValues = new Vector();
    boolean enabled = false;

    public void set(String name, String value) {
        values.put(name, value);
    }

    public void setAttribute(String name, String value) {
        values.put(name, value);
    }

    public String getAttribute(String name) {
        return values.get(name);
    }

    public Set<String> names() {
        return values.keySet();
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /** A row: column name to index in the values. */
    public void setColumnIndexes(HashMap indexes) {
        columnIndexes = indexes;
    }

    public void setValues(Vector values) {
        rowValues = values;
    }

    /** The row as ColumnMetadata, column name to value; the same values also go to copy. */
    ColumnMetadata toRow(PropertySet copy) {
        ColumnMetadata row = new ColumnMetadata();
        for (Object name : columnIndexes.keySet()) {
            Object value = rowValues.get((Integer) columnIndexes.get(name));
            row.setValue((String) name, value == null ? null : value.toString());
            copy.set((String) name, value == null ? null : value.toString());
        }
        return row;
    }
}
