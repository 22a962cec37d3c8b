/*
 * Supplies the result of a statement that yields nothing: a count of zero rows.
 */
package SelriRex;

/**
 * Makes results.
 */
public class ResultFactory {
    public static RowStream emptyResult() {
        return new RowCountResult(0);
    }
}
