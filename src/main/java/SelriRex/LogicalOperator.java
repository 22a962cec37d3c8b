package SelriRex;

/**
 * How a LogicalNode joins its two conditions.
 */
public enum LogicalOperator {
    /**
     * And comes first, so its ordinal is 0.
     */
    And,
    Or
}
