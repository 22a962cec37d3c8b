package SelriRex;

/**
 * An index of the engine's table: its name, a column and whether it is unique.
 */
class IndexEntry {
    private String name;
    private String column;
    private boolean unique;

    /**
     * One column only; the values are kept as given, unchecked.
     */
    IndexEntry(String name, String column, boolean unique) {
        this.name = name;
        this.column = column;
        this.unique = unique;
    }

    public String getName() {
        return name;
    }

    public String getColumn() {
        return column;
    }

    public boolean isUnique() {
        return unique;
    }
}
