package SelriRex;

/**
 * A column compared with a value: =, <>, !=, <, <=, >, >=, LIKE, NOT LIKE, IN or NOT IN (the
 * value is then a ValueList).
 */
public class ComparisonNode extends WhereNode {
    /**
     * The operator text as written; for IN and NOT IN the value is a ValueList.
     */
    public final String operator;
    public final SqlName column;
    public final ValueNode value;

    ComparisonNode(String operator, SqlName column, ValueNode value) {
        this.operator = operator;
        this.column = column;
        this.value = value;
    }
}
