package SelriRex;

/**
 * The result of a statement: rows (CacheResultSet) or a count (RowCountResult).
 */
public interface RowStream {
}
