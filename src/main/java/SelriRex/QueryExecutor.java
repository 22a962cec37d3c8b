package SelriRex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the engine's statements. A plain SELECT runs on the source and its rows are read at once.
 * CACHE [t] SELECT copies the
 * selected source rows into cache table t (made from the source's columns and keys when missing),
 * updating rows whose key is cached and inserting the others through its RecordHandler.
 * GETDELETED removes the cached rows in its condition whose keys the source no longer has. ALTER
 * SCHEMA SCHEMA ONLY makes the cache table or adds the selected columns it lacks. Values of the
 * conditions go to JDBC as parameters; the row count goes to the data source's affected rows.
 */
public class QueryExecutor implements RecordHandler {
    public QueryContext context;
    public DataSource dataSource;
    public int mode;
    public int offset;
    /**
     * Values for the conditions' parameters; while null, every parameter lookup fails.
     */
    private List<SelectItem> selectItems = null;
    /** A date literal as DateTimeValue writes it. */
    private static final java.util.regex.Pattern DATE_LITERAL = java.util.regex.Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}");

    /**
     * cache, cacheTable and keys are set by each execute and read by the record methods.
     */
    private Connection cache;
    private String cacheTable;
    private List<String> keys;

    public void setSelectItems(List<SelectItem> items) {
        selectItems = items;
    }

    public RowStream execute(CacheQuery query) throws Exception {
        ParsedQuery parsed = query.getParsed();
        SelectStatement select = parsed.selectStatement;
        // A plain SELECT never touches the cache.
        if (parsed.kind == ParsedQuery.SELECT) {
            try (java.sql.Statement st = dataSource.getConnection().createStatement(); ResultSet rows = st.executeQuery(query.getText())) {
                // The rows are copied so they outlive the statement and result set that the try
                // closes.
                javax.sql.rowset.CachedRowSet copy = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
                copy.populate(rows);
                return new CacheResultSet(copy);
            }
        }
        if (select == null) {
            // Without a SELECT, every column of the statement's table is used.
            select = new SelectStatement(List.of("*"), new SqlName(parsed.tableName), null);
        }
        CacheConnection connection = dataSource.getCache();
        // The cache is connected for each statement and always disconnected in finally.
        connection.connect();
        cache = connection.connection;
        cacheTable = parsed.tableName;
        int count = 0;
        try {
            // Must run before updateSchema, which reads the keys this call collects.
            List<ColumnMetadata> columns = selectedColumns(select);
            updateSchema(columns);
            if (parsed.kind == ParsedQuery.GET_DELETED) {
                count = deleteMissing(select);
            } else if (parsed.kind != ParsedQuery.ALTER_SCHEMA) {
                count = copyRows(select, columns);
            }
        } finally {
            connection.disconnect();
        }
        // Set only on success; a failure leaves the affected rows unchanged.
        dataSource.setAffectedRows(count);
        return new RowCountResult(count);
    }

    /** The source columns the statement selects; the key list is kept for the copy. */
    private List<ColumnMetadata> selectedColumns(SelectStatement select) throws Exception {
        List<ColumnMetadata> all = dataSource.getColumns(select.source.name);
        List<ColumnMetadata> chosen = new ArrayList<ColumnMetadata>();
        keys = new ArrayList<String>();
        for (ColumnMetadata column : all) {
            String name = column.getValue("ColumnName");
            // A "*" anywhere in the list selects every column; names match in any case.
            if (select.columns.contains("*") || select.columns.stream().anyMatch(name::equalsIgnoreCase)) {
                chosen.add(column);
                // isKey falls back to false when it cannot be read as a boolean.
                if (StringUtils.toBoolean(column.getValue("isKey"), false)) {
                    keys.add(name);
                }
            }
        }
        // A select list that matches no source column is an error, not an empty copy.
        if (chosen.isEmpty()) {
            throw new ReplicationException("QueryExecutor", "No columns of [" + select.source.name + "] are selected.");
        }
        return chosen;
    }

    /** Makes the cache table, or adds the columns it lacks. */
    private void updateSchema(List<ColumnMetadata> columns) throws Exception {
        List<String> existing = new ArrayList<String>();
        try (ResultSet r = cache.getMetaData().getColumns(null, null, cacheTable, null)) {
            while (r.next()) {
                // The table name is a LIKE pattern to the driver, so columns of other tables may
                // come back.
                if (r.getString("TABLE_NAME").equalsIgnoreCase(cacheTable)) {
                    // Lower-cased so the column check below ignores case.
                    existing.add(r.getString("COLUMN_NAME").toLowerCase());
                }
            }
        }
        // No columns means the table is missing, so it is created with the selected columns.
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE [" + cacheTable + "] (");
            for (ColumnMetadata column : columns) {
                sql.append("[").append(column.getValue("ColumnName")).append("] ").append(column.getValue("DataType")).append(", ");
            }
            if (keys.isEmpty()) {
                // Drops the trailing ", " when no primary key follows.
                sql.setLength(sql.length() - 2);
            } else {
                // E.g. keys a and b give PRIMARY KEY ([a], [b]).
                sql.append("PRIMARY KEY ([").append(String.join("], [", keys)).append("])");
            }
            cache.createStatement().execute(sql.append(")").toString());
            return;
        }
        // An existing table only grows: columns are never dropped or retyped.
        for (ColumnMetadata column : columns) {
            if (!existing.contains(column.getValue("ColumnName").toLowerCase())) {
                cache.createStatement().execute("ALTER TABLE [" + cacheTable + "] ADD COLUMN ["
                    + column.getValue("ColumnName") + "] " + column.getValue("DataType"));
            }
        }
    }

    /** Reads the selected source rows and writes each through the RecordHandler. */
    private int copyRows(SelectStatement select, List<ColumnMetadata> columns) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", [" : "[").append(columns.get(i).getValue("ColumnName")).append("]");
        }
        List<Object> values = new ArrayList<Object>();
        // Parameters are collected in the same order as the ? marks appear in the SQL.
        sql.append(" FROM [").append(select.source.name).append("]").append(where(select.where, values));
        List<DataRecord> records = new ArrayList<DataRecord>();
        try (PreparedStatement st = prepare(dataSource.getConnection(), sql.toString(), values); ResultSet rows = st.executeQuery()) {
            ResultSetMetaData meta = rows.getMetaData();
            while (rows.next()) {
                DataRecord record = new DataRecord();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Keyed by the driver's column names, which the INSERT and UPDATE use as
                    // column names.
                    record.values.put(meta.getColumnName(i), rows.getObject(i));
                }
                records.add(record);
            }
        }
        // written once the source's read has ended, so that a cache in the source's own SQLite
        // file can take the writes
        for (DataRecord record : records) {
            // A row whose key is cached is updated and the others are inserted; without keys every
            // row is inserted.
            handleRecord(record, lookupRecord(record) == LookupResult.NOT_FOUND);
        }
        // Counts the rows read, whether they were inserted or updated.
        return records.size();
    }

    /** Deletes the cached rows in the condition whose keys are gone from the source. */
    private int deleteMissing(SelectStatement select) throws Exception {
        // Without a key, a cached row cannot be matched to a source row.
        if (keys.isEmpty()) {
            throw new ReplicationException("QueryExecutor", "GETDELETED needs the primary key of [" + select.source.name + "].");
        }
        List<Object> values = new ArrayList<Object>();
        String keyColumns = "[" + String.join("], [", keys) + "]";
        // E.g. keys a and b give WHERE [a] = ? AND [b] = ?.
        String match = " WHERE [" + String.join("] = ? AND [", keys) + "] = ?";
        int count = 0;
        // The condition filters the cached rows, so only that part of the cache is checked.
        try (PreparedStatement cached = prepare(cache, "SELECT " + keyColumns + " FROM [" + cacheTable + "]" + where(select.where, values), values);
             ResultSet rows = cached.executeQuery();
             PreparedStatement source = dataSource.getConnection().prepareStatement("SELECT 1 FROM [" + select.source.name + "]" + match);
             PreparedStatement delete = cache.prepareStatement("DELETE FROM [" + cacheTable + "]" + match)) {
            while (rows.next()) {
                for (int i = 0; i < keys.size(); i++) {
                    // The same key values, in key order, go to both the source check and the
                    // delete.
                    source.setObject(i + 1, rows.getObject(i + 1));
                    delete.setObject(i + 1, rows.getObject(i + 1));
                }
                try (ResultSet found = source.executeQuery()) {
                    if (!found.next()) {
                        delete.executeUpdate();
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** The WHERE clause of a condition, with its values added to the parameters. */
    private String where(WhereNode node, List<Object> values) throws ReplicationException {
        // No condition gives no WHERE and adds no parameters.
        return node == null ? "" : " WHERE " + condition(node, values);
    }

    private String condition(WhereNode node, List<Object> values) throws ReplicationException {
        if (node instanceof LogicalNode) {
            LogicalNode logical = (LogicalNode) node;
            // Each pair is bracketed, so the tree's nesting holds whatever the operators'
            // precedence.
            return "(" + condition(logical.left, values) + " " + logical.operator.name().toUpperCase() + " "
                + condition(logical.right, values) + ")";
        }
        // Any node that is not logical is taken as a comparison.
        ComparisonNode comparison = (ComparisonNode) node;
        if (comparison.value instanceof ValueList) {
            ValueList list = (ValueList) comparison.value;
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                // One mark per item, e.g. three values give (?, ?, ?).
                marks.append(i > 0 ? ", ?" : "?");
                values.add(value(list.get(i)));
            }
            return "[" + comparison.column.name + "] " + comparison.operator + " (" + marks + ")";
        }
        Object value = value(comparison.value);
        String column = "[" + comparison.column.name + "]";
        // Only strings in the exact DATE_LITERAL form get the date comparison; other strings
        // compare as given.
        if (value instanceof String && DATE_LITERAL.matcher((String) value).matches()) {
            // SQLite holds a date as text (with or without milliseconds) or, from setTimestamp, as
            // epoch milliseconds: both sides are compared as epoch milliseconds
            values.add(DateTimeValue.parse((String) value).getDate().getTime());
            // 2440587.5 is the Julian day of the Unix epoch and 86400000 the milliseconds in a
            // day; 'utc' reads the text as local time.
            return "(CASE typeof(" + column + ") WHEN 'text' THEN CAST(ROUND((julianday(" + column + ", 'utc') - 2440587.5) * 86400000) AS INTEGER) ELSE "
                + column + " END) " + comparison.operator + " ?";
        }
        values.add(value);
        return column + " " + comparison.operator + " ?";
    }

    /** A literal, or the value of the named parameter among the select items. */
    private Object value(ValueNode node) throws ReplicationException {
        if (!node.isParameter()) {
            return node.literal;
        }
        if (selectItems != null) {
            for (SelectItem item : selectItems) {
                // Matches with or without a leading @, in any case; the first match wins.
                if (("@" + item.name).equalsIgnoreCase(node.literal.toString()) || item.name.equalsIgnoreCase(node.literal.toString())) {
                    return item.value;
                }
            }
        }
        // An unknown parameter, or no select items at all, is an error.
        throw new ReplicationException("QueryExecutor", "No value for parameter " + node.literal + ".");
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> values) throws Exception {
        PreparedStatement st = connection.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            st.setObject(i + 1, values.get(i));
        }
        return st;
    }

    public LookupResult lookupRecord(DataRecord record) throws ReplicationException {
        // Without keys a record never counts as cached, so it is always inserted.
        if (keys.isEmpty()) {
            return LookupResult.NOT_FOUND;
        }
        try (PreparedStatement st = cache.prepareStatement("SELECT 1 FROM [" + cacheTable + "] WHERE ["
                + String.join("] = ? AND [", keys) + "] = ?")) {
            for (int i = 0; i < keys.size(); i++) {
                st.setObject(i + 1, record.values.get(keys.get(i)));
            }
            try (ResultSet r = st.executeQuery()) {
                return r.next() ? LookupResult.FOUND : LookupResult.NOT_FOUND;
            }
        } catch (java.sql.SQLException e) {
            throw new ReplicationException("QueryExecutor", CoreException.describe(e));
        }
    }

    /** Inserts the record, or updates the cached row with its key. */
    public void handleRecord(DataRecord record, boolean added) throws ReplicationException {
        // Both lists come from the same unchanged map, so names and values line up.
        List<String> names = new ArrayList<String>(record.values.keySet());
        List<Object> values = new ArrayList<Object>(record.values.values());
        String sql;
        if (added) {
            sql = "INSERT INTO [" + cacheTable + "] ([" + String.join("], [", names) + "]) VALUES ("
                + "?, ".repeat(names.size() - 1) + "?)";
        } else {
            sql = "UPDATE [" + cacheTable + "] SET [" + String.join("] = ?, [", names) + "] = ? WHERE ["
                + String.join("] = ? AND [", keys) + "] = ?";
            for (String key : keys) {
                values.add(record.values.get(key));
            }
        }
        try (PreparedStatement st = prepare(cache, sql, values)) {
            st.executeUpdate();
        } catch (Exception e) {
            throw new ReplicationException("QueryExecutor", CoreException.describe(e));
        }
    }

    public void handleMessage(String message) {
        dataSource.log(message, 2);
    }
}
