package SelriRex;

/**
 * A comparison of the WHERE clause of the engine's SQL: column, operator, value and the value's type.
 */
class FilterEntry {
    private String column;
    private String operator;
    private String value;
    private String type;

    /**
     * value is kept as text; type says how to read it.
     */
    FilterEntry(String column, String operator, String value, String type) {
        this.column = column;
        this.operator = operator;
        this.value = value;
        this.type = type;
    }

    public String getColumn() {
        return column;
    }

    public String getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
