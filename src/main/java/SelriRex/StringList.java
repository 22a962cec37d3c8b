package SelriRex;

import java.util.Vector;

/**
 * String list whose reads never throw and never return null.
 */
public class StringList {
    private Vector items = new Vector();
/**
 *  Return the item at the index, or an empty string
 *  when the index is out of range or the item is null.
 */
public String getItem(int index) {
    if (index < 0 || index >= items.size()) {
        return "";
    }
    else {
        Object item = items.elementAt(index);
        if (item == null)
            return "";
        else
            return item.toString();
    }
}
/**
 *  Wrapper for add function
 *
 */
public int addItem(String value) {
    items.addElement(value);
    // Always returns 0 whatever the size.
    return 0;
}
/**
 *  Wrapper for size property
 *
 */
public int size() {
    return items.size();
}
/**
 *  Wrapper for clear method
 *
 */
public void clear() {
    // Drops all items; size() then returns 0.
    items.setSize(0);
}
}
