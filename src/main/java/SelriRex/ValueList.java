/*
 * A non-parameter value node for an IN list, whose literal is a count label such as "(3 values)".
 */
package SelriRex;

import java.util.Vector;

/**
 * The values of an IN list.
 */
public class ValueList extends ValueNode {
    private final Vector<ValueNode> values;

    ValueList(Vector<ValueNode> values) {
        // The vector is stored without a copy, so later changes to it show in size and get but not
        // in the label.
        super("(" + values.size() + " values)", false);
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    public ValueNode get(int index) {
        return values.get(index);
    }
}
