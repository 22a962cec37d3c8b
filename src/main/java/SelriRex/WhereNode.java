package SelriRex;

/**
 * A condition of a WHERE clause: a LogicalNode or a ComparisonNode.
 */
public abstract class WhereNode {
}
