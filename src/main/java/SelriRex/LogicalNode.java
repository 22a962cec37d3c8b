/*
 * A node of a WHERE tree that joins its left and right subtrees with operator.
 */
package SelriRex;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalNode extends WhereNode {
    public final LogicalOperator operator;
    public final WhereNode left;
    public final WhereNode right;

    LogicalNode(LogicalOperator operator, WhereNode left, WhereNode right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }
}
