/*
 * The JDBC connection is the shared state. open builds it from serverName and the items, and every
 * query, transaction and name lookup goes through connection(), so open must come first.
 * loadSchema refills the schema lists on open and on table changes. Each query that returns rows
 * replaces the fields and the row buffer, and nextToken drains that buffer. Replication runs on
 * its own DataSource, and only stopReplication ends it; close does not. fail wraps SQL failures
 * and also raises notifyError.
 */
package SelriRex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * A JDBC session behind CacheAdapter. The server name is the JDBC URL and the items are the
 * connection properties (user, password...). Opening loads the columns, keys and indexes of the
 * table; a query loads the fields of its result, and each value read is reported as a value
 * change; the SQL text's WHERE comparisons are the filters. Failures are reported as errors and
 * thrown as ProviderException.
 */
class QueryEngine {
    /**
     * While this is true, setSqlText leaves the filters empty, setData raises no event and
     * setTableName loads no schema.
     */
    public boolean initializing = false;

    private final ProviderCallbacks callbacks;
    private final Object owner;
    private boolean option = false;
    private String sqlText = "";
    private byte[] data = ByteUtil.EMPTY;
    private String tableName = "";
    private boolean enabled = true;
    private String serverName = "";
    /** The data source of the last startReplication, until stopReplication. */
    private DataSource replication = null;
    /**
     * ItemEntry list, matched by name in any case. On open, every item with a nonempty value
     * becomes a JDBC connection property.
     */
    private final Vector items = new Vector();
    private final Vector indexes = new Vector();
    private final Vector fields = new Vector();
    private final Vector filters = new Vector();
    private final Vector keys = new Vector();
    private final Vector columns = new Vector();
    /**
     * Rows of the last read, each with its values joined by tabs; nextToken removes them from the
     * front.
     */
    private final Vector<String> rows = new Vector<String>();
    /**
     * Null until open succeeds and again after close; connection() turns null into error 101.
     */
    private Connection connection = null;

    QueryEngine(ProviderCallbacks callbacks, Object owner) {
        this.callbacks = callbacks;
        this.owner = owner;
        // the connection properties the getters read
        for (String name : new String[] {"user", "password", "charset", "locale"}) {
            // Values start empty, and open skips empty values, so a fresh engine connects with no
            // properties.
            items.add(new ItemEntry(name, ""));
        }
    }

    public void setOption(boolean value) throws ProviderException {
        option = value;
    }

    public String getSqlText() {
        return sqlText;
    }

    /** Keeps the SQL and takes the comparisons of its WHERE as the filters. */
    public void setSqlText(String value) throws ProviderException {
        sqlText = value;
        // The filters are cleared first, so an empty text or one that fails to parse leaves none.
        filters.clear();
        // While initializing, the text is kept but not parsed; filters come only from a later set.
        if (initializing || value.length() == 0) {
            return;
        }
        try {
            SelectStatement select = CacheQuery.parse(value).getSelect();
            // A statement with no SELECT passes null, which addFilters ignores.
            addFilters(select == null ? null : select.where);
        } catch (ReplicationException e) {
            callbacks.notifyWarning("No filters: " + e.getMessage());
        }
    }

    private void addFilters(WhereNode node) {
        // Walks logical nodes depth first, left before right, so "a = 1 AND (b > 2 OR c < 3)"
        // yields filters on a, b and c in that order; other node kinds add nothing.
        if (node instanceof LogicalNode) {
            addFilters(((LogicalNode) node).left);
            addFilters(((LogicalNode) node).right);
        } else if (node instanceof ComparisonNode) {
            ComparisonNode c = (ComparisonNode) node;
            // A parameter is typed "parameter" whatever its literal; otherwise a Number literal is
            // "number" and anything else "string", e.g. price > 10 gives a number filter on price
            // with value "10".
            String type = c.value.isParameter() ? "parameter" : c.value.literal instanceof Number ? "number" : "string";
            filters.add(new FilterEntry(c.column.name, c.operator, String.valueOf(c.value.literal), type));
        }
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) throws ProviderException {
        data = value;
        if (!initializing) {
            callbacks.notifyDataChanged(value);
        }
    }

    public void setTableName(String value) throws ProviderException {
        tableName = value;
        // The schema is reloaded at once only while a connection is open and not initializing;
        // otherwise open loads it.
        if (connection != null && !initializing) {
            loadSchema();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) throws ProviderException {
        enabled = value;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) throws ProviderException {
        serverName = value;
    }

    public Vector getItems() {
        return items;
    }

    public Vector getIndexes() {
        return indexes;
    }

    public Vector getFields() {
        return fields;
    }

    public Vector getFilters() {
        return filters;
    }

    public Vector getKeys() {
        return keys;
    }

    public Vector getColumns() {
        return columns;
    }

    public String getSourceName() {
        return tableName;
    }

    public String getUserName() {
        return lookupValue("user");
    }

    public String getPassword() {
        return lookupValue("password");
    }

    public String getDatabaseName() {
        // Gives "" both when closed and when the driver fails to report the catalog; it never
        // throws.
        try {
            return connection == null ? "" : StringUtils.toText(connection.getCatalog());
        } catch (SQLException e) {
            return "";
        }
    }

    public String getCharset() {
        return lookupValue("charset");
    }

    public String getLocale() {
        return lookupValue("locale");
    }

    /** The database product, once open. */
    public String getProvider() {
        // Gives "" when closed or on a metadata error, so the info message in open is built
        // without a second failure path.
        try {
            return connection == null ? "" : connection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            return "";
        }
    }

    /** The value of the item with that name, "" when there is none. */
    public String lookupValue(String key) {
        // Names match in any case and the first match wins, so a later item with the same name is
        // never read.
        for (Object item : items) {
            if (((ItemEntry) item).getName().equalsIgnoreCase(key)) {
                return ((ItemEntry) item).getValue();
            }
        }
        return "";
    }

    /** A table ("table") or column of the table (other categories) by its name in any case. */
    public String resolveName(String key, String category) throws ProviderException {
        // Tables are listed across all catalogs and schemas; columns only for the current table
        // name, which JDBC takes as a pattern. Needs an open connection, else it fails with code
        // 101.
        try (ResultSet r = category.equalsIgnoreCase("table") ? connection().getMetaData().getTables(null, null, null, null)
                : connection().getMetaData().getColumns(null, null, tableName, null)) {
            while (r.next()) {
                String name = r.getString(category.equalsIgnoreCase("table") ? "TABLE_NAME" : "COLUMN_NAME");
                if (name.equalsIgnoreCase(key)) {
                    return name;
                }
            }
            // With no match in any case, the key comes back unchanged: resolveName("ORDERS",
            // "table") gives "orders" when the database has that table, else "ORDERS".
            return key;
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public void open() throws ProviderException {
        // A disabled engine fails before any connection attempt, and the error is also sent to
        // notifyError.
        if (!enabled) {
            throw fail(new SQLException("The provider is disabled."));
        }
        Properties properties = new Properties();
        // Only nonempty items are sent, so an unset password is not passed as an empty property.
        for (Object item : items) {
            if (((ItemEntry) item).getValue().length() > 0) {
                properties.setProperty(((ItemEntry) item).getName(), ((ItemEntry) item).getValue());
            }
        }
        try {
            // serverName is the JDBC URL; DriverManager picks the registered driver that accepts
            // it.
            connection = DriverManager.getConnection(serverName, properties);
        } catch (SQLException e) {
            throw fail(e);
        }
        // If the schema load fails, the connection stays open and the connected message is not
        // sent.
        loadSchema();
        callbacks.notifyInfo("Connected to " + getProvider() + ".");
    }

    /**
     * Every query and transaction path goes through this check, so a call before open fails with
     * code 101 rather than on a null connection.
     */
    private Connection connection() throws ProviderException {
        if (connection == null) {
            throw new ProviderException(101, "The connection is not open.");
        }
        return connection;
    }

    /** The columns, keys (primary and foreign) and indexes of the table. */
    private void loadSchema() throws ProviderException {
        // All three lists are emptied first, so a blank table name leaves them empty; a failure
        // partway keeps what was loaded up to that point.
        columns.clear();
        keys.clear();
        indexes.clear();
        if (tableName.length() == 0) {
            return;
        }
        try {
            java.sql.DatabaseMetaData meta = connection().getMetaData();
            try (ResultSet r = meta.getColumns(null, null, tableName, null)) {
                while (r.next()) {
                    // the name is a LIKE pattern to the driver: only the table of that name counts
                    if (!r.getString("TABLE_NAME").equalsIgnoreCase(tableName)) {
                        continue;
                    }
                    columns.add(new ColumnEntry(r.getString("COLUMN_NAME"), r.getString("TYPE_NAME"), r.getString("COLUMN_SIZE"),
                        StringUtils.toText(r.getString("COLUMN_DEF"))));
                }
            }
            // KEY_SEQ is the column's 1-based position within a composite key, kept as text.
            try (ResultSet r = meta.getPrimaryKeys(null, null, tableName)) {
                while (r.next()) {
                    keys.add(key(r.getString("COLUMN_NAME"), "PRIMARY", "", r.getString("KEY_SEQ")));
                }
            }
            try (ResultSet r = meta.getImportedKeys(null, null, tableName)) {
                while (r.next()) {
                    // A foreign key's target is the referenced table and column joined by a dot,
                    // e.g. customers.id; primary keys get an empty target.
                    keys.add(key(r.getString("FKCOLUMN_NAME"), "FOREIGN", r.getString("PKTABLE_NAME") + "." + r.getString("PKCOLUMN_NAME"),
                        r.getString("KEY_SEQ")));
                }
            }
            // unique=false lists every index, not only unique ones; a column is unique when
            // NON_UNIQUE is false.
            try (ResultSet r = meta.getIndexInfo(null, null, tableName, false, false)) {
                while (r.next()) {
                    indexes.add(new IndexEntry(r.getString("INDEX_NAME"), r.getString("COLUMN_NAME"), !r.getBoolean("NON_UNIQUE")));
                }
            }
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    private static KeyEntry key(String name, String type, String target, String order) {
        KeyEntry key = new KeyEntry();
        key.name = name;
        key.type = type;
        key.target = target;
        key.order = order;
        return key;
    }

    /** Runs the query; returns the first value of the first row, "" when there is none. */
    public String executeQuery(String query) throws ProviderException {
        // Closing the statement also closes its result set, and read has fully consumed it by
        // then.
        try (Statement st = connection().createStatement()) {
            return read(st.executeQuery(query));
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /** Loads the fields, reports each value, and keeps the rows for nextToken. */
    private String read(ResultSet result) throws SQLException {
        ResultSetMetaData meta = result.getMetaData();
        fields.clear();
        rows.clear();
        // JDBC columns are 1-based; precision and scale are stored as text, and the fourth field
        // value is left empty.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            fields.add(new FieldEntry(meta.getColumnName(i), meta.getColumnTypeName(i), String.valueOf(meta.getPrecision(i)), "",
                meta.getColumnLabel(i), String.valueOf(meta.getScale(i))));
        }
        while (result.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Each value is reported as it is read, with its 0-based column, before its row is
                // stored.
                String value = StringUtils.toText(result.getObject(i));
                callbacks.notifyValueChanged(i - 1, value);
                // A null value becomes an empty cell, so nextToken shows NULL and "" the same way.
                row.append(i > 1 ? "\t" : "").append(value == null ? "" : value);
            }
            rows.add(row.toString());
        }
        result.close();
        // The -1 limit keeps empty cells: a first row "\t5" gives "" as the first value.
        return rows.isEmpty() ? "" : rows.get(0).split("\t", -1)[0];
    }

    /** The next row of the last result, its values separated by tabs; null after the last. */
    public String nextToken() throws ProviderException {
        // Each call removes the first row, so a result can be walked once and only in order.
        return rows.isEmpty() ? null : rows.remove(0);
    }

    /** Runs the SQL text: a query's rows are read, another statement's count is reported. */
    public void execute() throws ProviderException {
        try (Statement st = connection().createStatement()) {
            // execute returns true only for a result set; only then are the fields and rows
            // replaced, and an update leaves the previous ones in place.
            if (st.execute(sqlText)) {
                read(st.getResultSet());
            } else {
                callbacks.notifyInfo(st.getUpdateCount() + " rows affected.");
            }
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public void executeUpdate() throws ProviderException {
        try (Statement st = connection().createStatement()) {
            callbacks.notifyInfo(st.executeUpdate(sqlText) + " rows affected.");
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public void beginTransaction() throws ProviderException {
        try {
            connection().setAutoCommit(false);
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public void commitTransaction() throws ProviderException {
        try {
            // Commit comes before auto-commit is turned back on; if the commit fails, auto-commit
            // stays off.
            connection().commit();
            connection().setAutoCommit(true);
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /**
     * Replicates the CACHE statement of the SQL text from the session's database into cache tables
     * of that same database; the replicator's log goes to the callbacks.
     */
    public void startReplication() throws ProviderException {
        // Built from the same URL rather than from the session's connection, so it does not depend
        // on open.
        replication = new DataSource(serverName, new CacheConnection(serverName));
        try {
            // The SQL text is parsed here, so a parse error is handled like any replication
            // failure.
            new CacheReplicator(replication, CacheQuery.parse(sqlText)).replicate();
        } catch (Exception e) {
            // Any failure is reported once as an error and rethrown wrapped, keeping a
            // CoreException's code.
            callbacks.notifyError(CoreException.describe(e));
            throw new ProviderException(e);
        } finally {
            // The log lines are sent even on failure, and they arrive before the exception leaves
            // this method.
            for (String line : replication.logLines) {
                callbacks.notifyInfo(line);
            }
        }
        callbacks.notifyInfo("Replication started.");
    }

    /** Closes the source connection that startReplication opened. */
    public void stopReplication() throws ProviderException {
        if (replication != null) {
            try {
                // If closing fails, replication stays set and no stopped message is sent, so the
                // stop can be tried again.
                replication.getConnection().close();
            } catch (SQLException e) {
                throw fail(e);
            }
            replication = null;
        }
        callbacks.notifyInfo("Replication stopped.");
    }

    public void close() throws ProviderException {
        try {
            // A second close finds no connection and sends nothing.
            if (connection != null) {
                connection.close();
                connection = null;
                callbacks.notifyInfo("Closed.");
            }
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    public void dispose() throws ProviderException {
        close();
    }

    /**
     * Reports the message, then returns the wrapped error without throwing it, so callers write
     * throw fail(e).
     */
    private ProviderException fail(SQLException e) {
        callbacks.notifyError(e.getMessage());
        return new ProviderException(e);
    }
}
