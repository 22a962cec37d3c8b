package SelriRex;

/**
 * What a statement runs against.
 */
public class QueryContext {
    /**
     * Package-private, so classes in SelriRex read it directly.
     */
    DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
