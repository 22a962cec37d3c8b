/*
 * Checks CacheReplicator copying a source table into a cache table by its time column: a first
 * full copy, later runs that take only rows dated after the cache's newest, date windows and
 * ranges, deleted-row checks and the errors for unusable queries. Each test gets new database
 * files and resets the static Settings.current, since values set by one test stay set for the
 * next. The sql and rows helpers open their own connections, so assertions read what was written
 * to the files. CacheQuery parsing and QueryExecutor's CACHE handling are exercised over the same
 * files.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The source and the cache are SQLite files; the source is reached through DataSource as a caller gives it. */
class CacheReplicatorTest {
    String source, cache;
    DataSource ds;

    /**
     * Runs each statement in order on one connection, closed afterwards.
     */
    static void sql(String url, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            for (String s : statements)
                st.execute(s);
        }
    }

    /**
     * Joins each row's first column, adding =second column when the result has more than one
     * column, and ends each row with a semicolon: rows 1 one and 2 two give 1=one;2=two;.
     */
    static String rows(String url, String query) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = DriverManager.getConnection(url); ResultSet r = c.createStatement().executeQuery(query)) {
            while (r.next())
                sb.append(r.getString(1)).append(r.getMetaData().getColumnCount() > 1 ? "=" + r.getString(2) : "").append(";");
        }
        return sb.toString();
    }

    @BeforeEach
    void databases() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory(Tools.dir(), "db");
        source = "jdbc:sqlite:" + dir.resolve("source.db");
        cache = "jdbc:sqlite:" + dir.resolve("cache.db");
        sql(source, "CREATE TABLE Acc (Id INTEGER PRIMARY KEY, Name TEXT, ModifiedDate TEXT)",
            "INSERT INTO Acc VALUES (1, 'one', '2026-01-05 10:00:00.000')",
            "INSERT INTO Acc VALUES (2, 'two', '2026-03-01 10:00:00.000')",
            "INSERT INTO Acc VALUES (3, 'three', '2026-06-01 10:00:00.000')");
        ds = new DataSource(source, new CacheConnection(cache));
        // The list names a column Acc lacks ahead of ModifiedDate, the one it has, and replication
        // still has to work.
        Settings.current.set("ReplicationTimeCheckColumn", "Updated,ModifiedDate");
        Settings.current.set("ReplicationMinFunction", "MIN");
        // Reset here because deletedRows turns it on and the setting outlives the test.
        Settings.current.set("ReplicationSupportDeleted", "false");
    }

    @Test
    void replicateThenCopyOnlyNewerRows() throws Exception {
        CacheReplicator r = new CacheReplicator(ds, CacheQuery.parse("CACHE [AccCopy] SELECT * FROM [Acc]"));
        // The cache table does not exist yet, so the cache is not ready.
        assertFalse(r.isCacheReady());
        r.replicate();
        assertEquals("1=one;2=two;3=three;", rows(cache, "SELECT Id, Name FROM AccCopy ORDER BY Id"));
        assertEquals(3, ds.getRowCount());
        assertTrue(ds.logLines.lastElement().matches("1: Executed query: \\[CACHE \\[AccCopy\\] SELECT \\* FROM \\[Acc\\]\\]\\. Success: "
            + "0 rows deleted 3 rows inserted/updated \\(\\d+ ms\\)"), ds.logLines.lastElement());

        assertTrue(r.isCacheReady());
        assertEquals(3, r.countRecords());
        // After the copy the newest ModifiedDate is June 1 and the oldest January 5.
        assertEquals("2026-06-01 10:00:00.000", r.getMaxDate().toString());
        assertEquals("2026-01-05 10:00:00.000", new DateTimeValue(r.getMinDate().getDate()).toString());

        sql(source, "UPDATE Acc SET Name = 'uno', ModifiedDate = '2026-07-01 09:00:00.000' WHERE Id = 1",
            "UPDATE Acc SET Name = 'dos' WHERE Id = 2",
            "INSERT INTO Acc VALUES (4, 'four', '2026-08-01 10:00:00.000')");
        // The cache's newest date is June 1, so only rows dated later are taken: row 1, now July
        // 1, and new row 4, a row count of 2; row 2's name changed without a new date, so the
        // cache keeps two.
        new CacheReplicator(ds, CacheQuery.parse("CACHE [AccCopy] SELECT * FROM [Acc]")).replicate();
        assertEquals(2, ds.getRowCount());
        assertEquals("1=uno;2=two;3=three;4=four;", rows(cache, "SELECT Id, Name FROM AccCopy ORDER BY Id"));

        // a failed MAX on the cache stops the run; it does not copy again from the first row
        sql(source, "UPDATE Acc SET Name = 'eins' WHERE Id = 1");
        // Makes the query asking the cache for its newest date fail, as a dropped connection
        // would.
        DataSource lost = new DataSource(source, new CacheConnection(cache) {
            public ResultSet executeQuery(String sql, int maxRows, Object parameters, int options) throws java.sql.SQLException {
                if (sql.contains("MAX("))
                    throw new java.sql.SQLException("connection lost");
                return super.executeQuery(sql, maxRows, parameters, options);
            }
        });
        // The SQLException leaves replicate instead of being taken as an empty cache, so no rows
        // are copied again.
        assertThrows(java.sql.SQLException.class, () -> new CacheReplicator(lost, CacheQuery.parse("CACHE [AccCopy] SELECT * FROM [Acc]")).replicate());
        assertEquals("1=uno;2=two;3=three;4=four;", rows(cache, "SELECT Id, Name FROM AccCopy ORDER BY Id"));
    }

    @Test
    void replicateInWindowsAndRanges() throws Exception {
        // ReplicateInterval makes the run copy in date windows; across the three dates each row
        // still arrives once, 3 in all.
        ds.properties.setProperty("ReplicateInterval", "30");
        CacheReplicator r = new CacheReplicator(ds, CacheQuery.parse("CACHE [Win] SELECT Id, ModifiedDate FROM [Acc]"));
        r.replicate();
        assertEquals(3, ds.getRowCount());
        assertEquals("1;2;3;", rows(cache, "SELECT Id FROM Win ORDER BY Id"));

        sql(cache, "DELETE FROM Win");
        // With both bounds included, rows dated January 5 and March 1 are in range, 2 rows; with
        // false only 1 remains, so exactly one bound is left out.
        assertEquals(2, r.replicateRange(DateTimeValue.parse("2026-01-05 10:00:00.000"), DateTimeValue.parse("2026-03-01 10:00:00.000"), true));
        assertEquals(1, r.replicateRange(DateTimeValue.parse("2026-01-05 10:00:00.000"), DateTimeValue.parse("2026-03-01 10:00:00.000"), false));
        // Null bounds put no limit on either side, so all 3 rows are copied.
        assertEquals(3, r.replicateRange(null, null, false));
    }

    @Test
    void sqliteDateForms() throws Exception {
        // SQLite's own text, without milliseconds
        sql(source, "CREATE TABLE Txt (Id INTEGER PRIMARY KEY, ModifiedDate TEXT)",
            "INSERT INTO Txt VALUES (1, datetime('2026-01-05 10:00:00')), (2, datetime('2026-03-01 10:00:00')), (3, datetime('2026-06-01 10:00:00'))");
        CacheReplicator r = new CacheReplicator(ds, CacheQuery.parse("CACHE [TxtCopy] SELECT * FROM [Txt]"));
        r.replicate();
        assertEquals("1;2;3;", rows(cache, "SELECT Id FROM TxtCopy ORDER BY Id"));
        // Text from datetime() has no milliseconds, yet bounds written with .000 still match both
        // end rows.
        assertEquals(2, r.replicateRange(DateTimeValue.parse("2026-01-05 10:00:00.000"), DateTimeValue.parse("2026-03-01 10:00:00.000"), true));

        // a DATETIME column filled with setTimestamp: the driver stores epoch milliseconds
        sql(source, "CREATE TABLE Ts (Id INTEGER PRIMARY KEY, ModifiedDate DATETIME)");
        try (Connection c = DriverManager.getConnection(source); java.sql.PreparedStatement st = c.prepareStatement("INSERT INTO Ts VALUES (?, ?)")) {
            for (int id = 1; id <= 3; id++) {
                st.setInt(1, id);
                // Ids 1 to 3 give dates 2026-02-01, 2026-04-01 and 2026-06-01.
                st.setTimestamp(2, java.sql.Timestamp.valueOf("2026-0" + (2 * id) + "-01 10:00:00"));
                st.executeUpdate();
            }
        }
        CacheReplicator ts = new CacheReplicator(ds, CacheQuery.parse("CACHE [TsCopy] SELECT * FROM [Ts]"));
        // The minimum is read before any copy, when TsCopy does not exist yet, and the stored
        // milliseconds come back in the same form as text dates.
        assertEquals("2026-02-01 10:00:00.000", ts.getMinDate().toString());
        ts.replicate();
        assertEquals("1;2;3;", rows(cache, "SELECT Id FROM TsCopy ORDER BY Id"));
        assertEquals("2026-06-01 10:00:00.000", ts.getMaxDate().toString());
    }

    @Test
    void tableNamesAreNotPatterns() throws Exception {
        sql(source, "CREATE TABLE log_1 (Id INTEGER PRIMARY KEY, ModifiedDate TEXT)", "CREATE TABLE logx1 (Other TEXT)",
            "INSERT INTO log_1 VALUES (1, '2026-01-05 10:00:00.000')");
        // copyx1 would match copy_1 if the underscore were a wildcard; the cache then not being
        // ready shows it is not.
        sql(cache, "CREATE TABLE copyx1 (Id INTEGER)");
        CacheReplicator r = new CacheReplicator(ds, CacheQuery.parse("CACHE [copy_1] SELECT * FROM [log_1]"));
        assertFalse(r.isCacheReady());
        r.replicate();
        // Only log_1's two columns arrive, not logx1's Other.
        assertEquals("1=2026-01-05 10:00:00.000;", rows(cache, "SELECT * FROM copy_1"));
    }

    @Test
    void deletedRows() throws Exception {
        Settings.current.set("ReplicationSupportDeleted", "true");
        CacheReplicator r = new CacheReplicator(ds, CacheQuery.parse("CACHE [Del] SELECT * FROM [Acc]"));
        assertEquals(0, r.countDeleted(DateTimeValue.now()));
        // recent, ten days before the run, serves both as row 5's date and as the date the deleted
        // check starts from.
        DateTimeValue recent = DateTimeValue.now();
        recent.addDays(-10);
        sql(source, "INSERT INTO Acc VALUES (5, 'five', '" + recent + "')");
        r.replicate();
        sql(source, "DELETE FROM Acc WHERE Id IN (3, 5)");
        assertEquals(0, r.countDeleted(null));
        assertEquals(1, r.countDeleted(recent));
        // Row 5 is gone from the cache while row 3, also deleted at the source, is still there.
        assertEquals("1;2;3;", rows(cache, "SELECT Id FROM Del ORDER BY Id"));

        // Naming Acc here turns the deleted check off for that table; the value is cleared
        // afterwards because settings outlive the test.
        Settings.current.set("ReplicationSkipGetDeleted", "Acc");
        assertEquals(0, new CacheReplicator(ds, CacheQuery.parse("CACHE [Del] SELECT * FROM [Acc]")).countDeleted(recent));
        Settings.current.set("ReplicationSkipGetDeleted", "");
    }

    @Test
    void errors() throws Exception {
        Settings.current.set("ReplicationTimeCheckColumn", "");
        // An empty time column setting fails at construction, before any query runs.
        ReplicationException e = assertThrows(ReplicationException.class, () -> new CacheReplicator(ds, CacheQuery.parse("CACHE [A] SELECT * FROM [Acc]")));
        assertEquals("Replication is not currently supported for this data source.", e.getMessage());
        Settings.current.set("ReplicationTimeCheckColumn", "ModifiedDate");
        CacheReplicator r = new CacheReplicator(ds, CacheQuery.parse("CACHE [B] SELECT Name, ModifiedDate FROM [Acc]"));
        // The primary key and time column are checked only when replicate runs, against the
        // columns the SELECT lists.
        assertEquals("You must SELECT the primary key 'Id' to replicate this table.", assertThrows(ReplicationException.class, r::replicate).getMessage());
        CacheReplicator noTime = new CacheReplicator(ds, CacheQuery.parse("CACHE [C] SELECT Id, Name FROM [Acc]"));
        assertTrue(assertThrows(ReplicationException.class, noTime::replicate).getMessage().contains("'ModifiedDate' column"));
        assertThrows(ReplicationException.class, () -> CacheQuery.parse("CACHE [x] SELECT FROM"));
    }

    @Test
    void statementsAndSchema() throws Exception {
        // The parentheses group the OR, so the tree is And(Or(x = 'it''s', y IN (1, 2.5)), z NOT
        // LIKE @p); the doubled quote becomes one quote and @p becomes a parameter.
        CacheQuery q = CacheQuery.parse("SELECT a, [b c] FROM [T] WHERE (x = 'it''s' OR y IN (1, 2.5)) AND z NOT LIKE @p");
        LogicalNode and = (LogicalNode) q.getSelect().where;
        assertEquals(LogicalOperator.And, and.operator);
        assertEquals("it's", ((ComparisonNode) ((LogicalNode) and.left).left).value.literal);
        assertEquals(2, ((ValueList) ((ComparisonNode) ((LogicalNode) and.left).right).value).size());
        assertTrue(((ComparisonNode) and.right).value.isParameter());
        StringBuilder cols = new StringBuilder();
        // NameFormat.DEFAULT brackets every column name, a included.
        q.getSelect().appendColumns(cols, NameFormat.DEFAULT);
        assertEquals("[a], [b c]", cols.toString());

        QueryExecutor qe = new QueryExecutor();
        qe.dataSource = ds;
        // Binds p to t%, the value @p takes in the second CACHE statement.
        qe.setSelectItems(java.util.List.of(new SelectItem("p", "t%")));
        sql(cache, "CREATE TABLE Part (Id INTEGER PRIMARY KEY)");
        // Part exists with only Id; ALTER SCHEMA adds the source's other columns and SCHEMA ONLY
        // copies no rows.
        qe.execute(CacheQuery.parse("CACHE [Part] ALTER SCHEMA SCHEMA ONLY SELECT * FROM [Acc]"));
        assertEquals("Id;Name;ModifiedDate;", rows(cache, "SELECT name FROM pragma_table_info('Part')"));
        assertEquals("0;", rows(cache, "SELECT COUNT(*) FROM Part"));
        qe.execute(CacheQuery.parse("CACHE [Part] SELECT * FROM [Acc] WHERE Name LIKE @p"));
        // Name LIKE 't%' matches two and three but not one.
        assertEquals("2=two;3=three;", rows(cache, "SELECT Id, Name FROM Part ORDER BY Id"));
    }
}
