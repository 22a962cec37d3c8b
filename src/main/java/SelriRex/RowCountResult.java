package SelriRex;

/**
 * The number of rows a statement changed.
 */
public class RowCountResult implements RowStream {
    /**
     * ResultFactory.emptyResult builds this with zero.
     */
    public final int count;

    RowCountResult(int count) {
        this.count = count;
    }
}
