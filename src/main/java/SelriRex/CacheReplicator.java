package SelriRex;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is a wrapper adapter around the CacheQuery execution functions.
 * It executes CacheQuery objects against the current cache connection object
 *
 */
public class CacheReplicator {

    protected DataSource dataSource;
    protected CacheConnection cache;

    protected String replicationColumn;
    protected String tableName;
    protected String sourceName;
    protected String minFunction;

    // Use GetDeleted command
    protected boolean supportsDeleted = false; // Defaults off unless explicitly turned on
    /**
     * Moves the GETDELETED start back one day unless it was already clamped to MIN_OFFSET.
     */
    protected boolean useDeletedBuffer = true; // Include extra GetDeleted date buffer

    // How many days to split the replication into; zero means no splitting.
    protected int interval = 0;

    protected StringBuilder selectColumns;
    protected CacheQuery query = null;

    protected boolean replicateInserts = false;
    protected boolean replicateUpdates = false;
    protected boolean replicateExisting = false;
    protected boolean skipDeleted = false;


    // Tables for which GETDELETED is skipped.
    ArrayList<String> deletedSkipTables = new ArrayList<String>();

    /**
     * Filled by replicate() from the schema; checked against the selected columns.
     */
    ArrayList<String> primaryKeys = new ArrayList<String>();

    // GETDELETED never looks back further than this many days.
    static final int MIN_OFFSET = -28;

    /**
     * Create a new replicator using the DataSource specified and
     * the query specified
     */
    CacheReplicator(DataSource dataSource, CacheQuery query) throws Exception {
        this.dataSource = dataSource;
        this.query = query;

        this.cache = this.dataSource.getCache();
        cache.dataSource = this.dataSource;

        // For a plain table query both names are the same; with a SELECT, rows come from the
        // select's source table and go into the cached table named sourceName.
        tableName = query.getParsed().selectStatement == null ? query.getParsed().tableName : query.getParsed().selectStatement.source.name;
        sourceName = query.getParsed().tableName;

        String[] columns = splitColumns(Settings.current.get("ReplicationTimeCheckColumn"));
        // Yields "*" when no configured column exists in the table, which later disables all date
        // windowing.
        replicationColumn = findReplicationColumn(this.dataSource.getColumns(tableName), columns);

        useDeletedBuffer = Settings.current.getBoolean("ReplicationGetDeletedBuffer", true);

        // Tested after findReplicationColumn, which also copes with a null list by returning "*".
        if (columns == null) {
            throw ErrorFactory.create("ReplicationException", "Replication is not currently supported for this data source.");
        }

        if (this.query.getParsed().replicateInserts) {
            replicateInserts = true;
        }
        if (this.query.getParsed().replicateUpdates) {
            replicateUpdates = true;
        }
        if (this.query.getParsed().replicateExisting) {
            replicateExisting = true;
        }
        if (this.query.getParsed().skipDeleted) {
            skipDeleted = true;
        }

        supportsDeleted = Settings.current.getBoolean("ReplicationSupportDeleted", false);
        if (supportsDeleted && !skipDeleted) {
            String skipValues = Settings.current.get("ReplicationSkipGetDeleted");
            if (!StringUtils.isEmpty(skipValues)) {
                String[] tables = StringUtils.split(skipValues, ',');
                for (String table : tables) {
                    deletedSkipTables.add(table);
                }
            }
        }

        minFunction = Settings.current.getString("ReplicationMinFunction", null);

        // Defaults to 180 days when the property is missing.
        interval = StringUtils.toInt(this.dataSource.getProperty("ReplicateInterval"), 180);

        selectColumns = new StringBuilder();
        if (query.getParsed().selectStatement == null) {
            selectColumns.append("*");
        } else {
            query.getParsed().selectStatement.appendColumns(selectColumns, NameFormat.DEFAULT);
        }
    }

    // Runs the query on a fresh executor bound to the data source.
    private RowStream runQuery(List<SelectItem> select, CacheQuery query)
        throws Exception {

        QueryExecutor qe = new QueryExecutor();

        qe.context = new QueryContext();
        qe.dataSource = dataSource;
        qe.context.setDataSource(dataSource);

        qe.setSelectItems(select);
        qe.mode = 1;
        qe.offset = 0;
        return qe.execute(query);
    }

    public boolean isCacheReady() {
        return cache.hasTable(sourceName);
    }

    /**
     * Return the number of cached records that have a value in
     * the timecheck column that is active in the query.
     */
    public int countRecords() throws Exception {

        java.sql.ResultSet resultSet = null;
        int totalCount = 0;

        StringBuffer logText = new StringBuffer();
        long startTime = System.currentTimeMillis();

        try {
            // Make sure we have a valid connection.
            cache.connect();

            // Build the query using check columns...
            String sourcecommand = cache.getProvider().getTranslator().translate(CacheQuery.fromSql("SELECT COUNT(" + replicationColumn + ") AS Count FROM [" + sourceName + "]", true));
            logText.append("Executed cache query: " + sourcecommand);

            // The query translates the COUNT into the cache provider's dialect; any error is
            // logged and 0 returned.
            resultSet = cache.executeQuery(sourcecommand, 0, null, 3);
            while (resultSet.next()) {
                Object dateVal = resultSet.getObject("Count");
                if (!resultSet.wasNull()) {
                    totalCount = (Integer) dateVal;
                }
            }
        }
        catch (Exception ex) {
            logText.append("Error: " + CoreException.describe(ex));
            dataSource.log(logText.toString(), 0);
        }
        finally {
            // Disconnect runs before the result set is closed; failures of either are ignored.
            try { cache.disconnect(); } catch (Exception ex) {}
            if (resultSet != null) {
                try { resultSet.close(); } catch (Exception ex) {}
            }
        }

        long endTime = System.currentTimeMillis();
        // Appended after any failure too, so the level-1 log carries both the error and the
        // timing.
        logText.append(" Success: ");
        logText.append("(").append(endTime - startTime).append(" ms)");

        dataSource.log(logText.toString(), 1);

        return totalCount;
    }

    /**
     * Return the maximum value for the timecheck column
     */
    public DateTimeValue getMaxDate() throws Exception {
        // Without a timecheck column there is nothing to compare
        if (replicationColumn.equalsIgnoreCase("*")) {
            // A "*" column means the table has no time-check column.
            return null;
        }

        java.sql.ResultSet resultSet = null;
        DateTimeValue result = null;

        StringBuffer logText = new StringBuffer();
        long startTime = System.currentTimeMillis();

        try {
            // Make sure we have a valid connection.
            cache.connect();

            // Build the query using check columns...
            String sourcecommand = cache.getProvider().getTranslator().translate(CacheQuery.fromSql("SELECT MAX(" + replicationColumn + ") AS Max FROM [" + sourceName + "]", true));
            logText.append("Executed cache query: " + sourcecommand);

            resultSet = cache.executeQuery(sourcecommand, 0, null, 3);
            while (resultSet.next()) {
                Object dateVal = resultSet.getObject("Max");
                if (!resultSet.wasNull()) {
                    result = DateTimeValue.parse(StringUtils.toText(dateVal));
                }
            }
        }
        catch (Exception ex) {
            // Thrown on, so that a failed MAX does not restart the replication from the first row.
            logText.append("Error: " + CoreException.describe(ex));
            dataSource.log(logText.toString(), 0);
            throw ex;
        }
        finally {
            try { cache.disconnect(); } catch (Exception ex) {}
            if (resultSet != null) {
                try { resultSet.close(); } catch (Exception ex) {}
            }
        }

        long endTime = System.currentTimeMillis();
        logText.append(" Success: ");
        logText.append("(").append(endTime - startTime).append(" ms)");

        dataSource.log(logText.toString(), 1);
        return result;
    }

    /**
     * Return the minimum value for the timecheck column
     */
    public DateTimeValue getMinDate() throws Exception {
        // Without a timecheck column there is nothing to compare
        if (replicationColumn.equalsIgnoreCase("*")) {
            return null;
        }

        // Runs against the source table, not the cache, so the oldest row is found before anything
        // is cached. Any failure, a non-cache result or no rows yields null.
        CacheQuery query = CacheQuery.parse("SELECT " + minFunction +  "(" + replicationColumn + ") AS Min FROM [" + tableName + "]");

        try {
            RowStream result = runQuery(null, query);
            if (!(result instanceof CacheResultSet)) {
                return null;
            }
            CacheResultSet set = (CacheResultSet)result;
            if (!set.next()) {
                return null;
            }
            return new DateTimeValue(set.getDate("Min"));
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Return the number of deleted records since the parameter specified.
     */
    public int countDeleted(DateTimeValue lastModified) throws Exception {
        // Listed tables, a missing date or an empty cache all report 0 without running GETDELETED.
        if (deletedSkipTables.size() > 0 && deletedSkipTables.contains(tableName)) {
            return 0;
        }

        if (lastModified == null) {
            return 0;
        }
        int cachedCount = countRecords();
        if (cachedCount <= 0) {
            return 0;
        }

        // Copied so that the caller's date is not altered by addDays.
        DateTimeValue startTime = new DateTimeValue(lastModified.getDate());

        DateTimeValue max = DateTimeValue.now();
        max.addDays(MIN_OFFSET);
        // Never looks back more than 28 days. Example: a last date 40 days ago becomes now minus
        // 28; one 5 days ago becomes 6 days ago with the buffer.
        if (startTime.compareWith(max) < 0) {
            startTime = max;
        } else {
            if (useDeletedBuffer) {
                startTime.addDays(-1);
            }
        }

        CacheQuery query = CacheQuery.parse("CACHE [" + sourceName + "] GETDELETED FROM [" + tableName + "] WHERE "
                                    + replicationColumn + " >= '" + startTime.toString() + "'");

        RowStream result = null;
        try {
            result = runQuery(null, query);
        } catch (Exception ex) {
            // With ReplicateIgnoreDeletedErrors set the error is logged and 0 returned; otherwise
            // it propagates.
            if (StringUtils.toBoolean(dataSource.getProperty("ReplicateIgnoreDeletedErrors"), false)) {
                dataSource.log("Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.",
                        1);
            } else {
                throw ex;
            }
        }

        int rowCount = 0;
        if (result instanceof RowCountResult) {
            rowCount = dataSource.getAffectedRows();
        }
        return rowCount;
    }

    /**
     * Returns the affected-row count, or -1 when the result is not a row count, which ends
     * replicate()'s loop. outer makes the lower bound inclusive (>=) rather than exclusive (>);
     * the upper bound is always inclusive.
     */
    public int replicateRange(DateTimeValue startTime, DateTimeValue endTime, boolean outer) throws Exception {
        String cacheQuery = "CACHE [" + sourceName + "]";
        String selectQuery = cacheQuery + " SELECT " + selectColumns;
        String cacheSqlString = selectQuery + " FROM [" + tableName + "]";

        // With both dates null the whole table is copied in one query.
        if (startTime != null || endTime != null) {
            cacheSqlString += " WHERE ";
        }

        if (startTime != null) {
            if (outer) {
                cacheSqlString = cacheSqlString + replicationColumn + " >= '" + startTime.toString() + "'";
            } else {
                cacheSqlString = cacheSqlString + replicationColumn + " > '" + startTime.toString() + "'";
            }
        }

        if (startTime != null && endTime != null) {
            cacheSqlString += " AND ";

        }
        if (endTime != null) {
            cacheSqlString = cacheSqlString + replicationColumn + " <= '" + endTime.toString() + "'";
        }

        CacheQuery subQuery = CacheQuery.parse(cacheSqlString);

        RowStream result = runQuery(null, subQuery);

        int rowCount = -1;
        if (result instanceof RowCountResult) {
            rowCount = dataSource.getAffectedRows();
        }
        return rowCount;
    }

    // Re-generates the cached table schema with an ALTER SCHEMA,
    // SCHEMA ONLY query over the selected columns.
    private void alterSchema() throws Exception {
        String cacheQuery = "CACHE [" + sourceName + "]";
        String alterQuery = cacheQuery + " ALTER SCHEMA";
        String schemaQuery = alterQuery + " SCHEMA ONLY";
        String selectQuery = schemaQuery + " SELECT " + selectColumns;
        String cacheSqlString = selectQuery + " FROM [" + tableName + "]";

        CacheQuery subQuery = CacheQuery.parse(cacheSqlString);
        runQuery(null, subQuery);
    }

    /**
     * Run a replication using the current query and configured columns
     * and flags stored in this class.
     */
    public RowStream replicate() throws Exception {

        dataSource.log("Executing query: [" + query.getText() + "].", 2);

        // Bottom of Range
        DateTimeValue start = null;

        // Top of range - only used for chunking
        DateTimeValue next = null;

        long startTime = System.currentTimeMillis();
        // Check for existence of table schema
        boolean cacheReady = isCacheReady();

        int deletedCount = 0;
        boolean outerRange = false;

        if (cacheReady) {
            if (this.replicateInserts) {
                // Done only when the cached table already exists, so that inserted columns match
                // the current select.
                alterSchema();
            }
        }

        // Validate the columns at schema metadata level
        boolean hasReplicationColumn = false;
        List<ColumnMetadata> metadata = this.dataSource.getColumns(tableName);
        for (ColumnMetadata column : metadata) {
            String columnName = column.getValue("columnname");
            boolean isKey = StringUtils.toBoolean(column.getValue("isKey"), false);

            if (columnName.equalsIgnoreCase(replicationColumn)) {
                hasReplicationColumn = true;
            }
            if (isKey) {
                // Added each call, so repeated replicate() calls may list the same key more than
                // once.
                primaryKeys.add(columnName);
            }
        }

        // Timestamp columns should have a replication column otherwise we must ignore them
        if (!replicationColumn.equalsIgnoreCase("*")) {
            checkSelectColumns(hasReplicationColumn);

            // The start date comes from, in order: the cache's MAX, ReplicateStartDate, then the
            // source's MIN. Only the MIN start is inclusive, so the oldest row is not skipped.
            if (hasReplicationColumn) {
                if (cacheReady) {
                    start = getMaxDate();
                }
                if (start == null) {
                    String startDateValue = dataSource.getProperty("ReplicateStartDate");
                    if (!StringUtils.isEmpty(startDateValue)) {
                        try {
                            start = DateTimeValue.parse(startDateValue);
                        } catch (Exception ex) {
                            throw ErrorFactory.create("ReplicationException",
                                    "Failed to parse ReplicateStartDate.");
                        }
                    }
                }
                // Check to see if we found a max date. See if we should scan for min value.
                if (start == null && !StringUtils.isEmpty(minFunction)) {
                    start = getMinDate();
                    outerRange = true;
                }
                next = nextWindow(interval, start);

                if (supportsDeleted && !skipDeleted) {
                    if (cacheReady) {
                        // Counted from the start date before new rows are copied in.
                        deletedCount = countDeleted(start);
                    }
                }
            }
        }

        // Number of rows inserted
        int count = 0;
        int chunkStatus = 0;

        // Loop over a date range that controls the varying size of each interval being replicated.
        while (true) {
            // This is the part that actually runs the replication.
            chunkStatus = this.replicateRange(start, next, outerRange);

            // Only include the outer range for the first query...
            if (outerRange) {
                // Later windows start at the previous inclusive end, so they must be exclusive to
                // avoid copying rows twice.
                outerRange = false;
            }

            // A negative result ends the replication.
            if (chunkStatus <= -1)
                break;

            count += chunkStatus;

            // if the next job time is null then we are done with the job
            if (next == null)
                break;

            // If no rows were returned for this time window then just move next ahead and continue
            if (chunkStatus == 0) {
                // Empty window: the end moves ahead but start stays, so the next query covers the
                // wider range.
                next = nextWindow(interval, next);
                continue;
            }

            // Move the window ahead to the next value.
            start = new DateTimeValue(next.getDate());
            next = nextWindow(interval, start);
        }

        // Simulate select results
        RowStream result = ResultFactory.emptyResult();
        dataSource.setResult(result);
        dataSource.setRowCount(count);

        long endTime = System.currentTimeMillis();
        StringBuilder logText = new StringBuilder();
        logText.append("Executed query: [" + query.getText() + "].");
        logText.append(" Success: ");
        logText.append(deletedCount + " rows deleted ");
        logText.append(count + " rows inserted/updated ");
        logText.append("(").append(endTime - startTime).append(" ms)");
        dataSource.log(logText.toString(), 1);

        return result;
    }

    /**
     * Returns start plus interval days, or null when interval is 0, start is null or the result is
     * not before now. Null makes the next query open-ended and the last one. Example: start 200
     * days ago, interval 180: end is 20 days ago; the next end would be in the future, so null.
     */
    private DateTimeValue nextWindow(int interval, DateTimeValue start) {
        // If a non-zero interval is specified then we have to create a range of values
        // to execute each portion on, otherwise its one macro range and the calling
        // function handles that.
        if (interval > 0 && start != null) {
            DateTimeValue result = new DateTimeValue(start.getDate());
            result.addDays(interval);
            if (result.compareWith(DateTimeValue.now()) < 0) {
                return result;
            }
        }
        return null;
    }

    /**
     * Utility method to convert a comma separated list of column
     * names into an array of strings.
     */
    private String[] splitColumns(String values) throws ReplicationException {
        // Null for an empty setting; the constructor then rejects replication.
        if (StringUtils.isEmpty(values)) {
            return null;
        }
        if (values.contains(",")) {
            // Split the value and independently check each field
            return StringUtils.split(values, true, ',');
        }
        return new String[] { values };
    }

    /**
     * Return the column name to use as the replication check column. This method
     * will take the list of column names in priority order and will return the
     * first one that exists in the list of names.
     */
    private String findReplicationColumn(
            List<ColumnMetadata> columns, String[] checkColumnNames)
            throws ReplicationException {

        // Takes the first configured name that matches a column exactly, case-sensitively; "*" if
        // none does.
        String result = "*";
        if (checkColumnNames != null) {
            for (String name : checkColumnNames) {
                for (ColumnMetadata column : columns) {
                    String columnName = column.getValue("ColumnName");
                    if (name.equals(columnName)) {
                        result = name;
                        break;
                    }
                }
                if (!result.equals("*")) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Check to see if the select statement is valid, throw
     * an error if required columns are not selected.
     */
    private void checkSelectColumns(boolean hasReplicationColumn)
            throws ReplicationException {

        String selectValue = selectColumns.toString().toLowerCase();

        if (!selectValue.equals("*")) {
            // Looks for the bracketed, lower-cased name, so the column must appear in brackets in
            // the select text.
            if (hasReplicationColumn && !selectValue.contains("[" + replicationColumn.toLowerCase() + "]")) {
                throw new ReplicationException("ReplicationException",
                        "You must SELECT the '" + replicationColumn
                                + "' column, which is used to check last modified time");
            }
        }

        if (!selectValue.equals("*")) {
            for (String pk : primaryKeys) {
                // Plain substring match, so a key name inside a longer selected name also passes.
                if (!selectValue.contains(pk.toLowerCase())) {
                    throw new ReplicationException("ReplicationException",
                            "You must SELECT the primary key '" + pk
                                    + "' to replicate this table.");
                }
            }
        }
    }
}
