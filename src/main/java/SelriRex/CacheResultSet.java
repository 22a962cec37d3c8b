package SelriRex;

import java.sql.ResultSet;
import java.util.Date;

/**
 * Rows of a query, over a JDBC result set.
 */
public class CacheResultSet implements RowStream {
    private final ResultSet rows;

    CacheResultSet(ResultSet rows) {
        this.rows = rows;
    }

    public boolean next() throws Exception {
        return rows.next();
    }

    /** The column's value read as a date; null when it is null. */
    public Date getDate(String column) throws Exception {
        Object value = rows.getObject(column);
        if (value == null) {
            return null;
        }
        // Date values from the driver are used as they are; any other value, such as text, goes
        // through DateTimeValue.parse.
        return value instanceof Date ? (Date) value : DateTimeValue.parse(value.toString()).getDate();
    }
}
