package SelriRex;

/**
 * A value in a condition: a literal (String or Number), or a parameter name such as @start.
 */
public class ValueNode {
    public final Object literal;
    private final boolean parameter;

    /**
     * With parameter true, literal holds the parameter name rather than a value.
     */
    ValueNode(Object literal, boolean parameter) {
        this.literal = literal;
        this.parameter = parameter;
    }

    public boolean isParameter() {
        return parameter;
    }
}
