package SelriRex;

/**
 * A table or column name in a statement.
 */
public class SqlName {
    /**
     * The name is kept as given, with no quoting or case change here.
     */
    public final String name;

    SqlName(String name) {
        this.name = name;
    }
}
