/*
 * Drives CacheAdapter against throwaway SQLite files: one session reads a table's schema, runs
 * queries and updates, and reports through a ResultListener, and a second session feeds driver
 * properties and a CACHE statement through the same adapter. The server name is a JDBC URL and the
 * table name picks whose columns, keys and indexes open loads, so both are set before open. Heard
 * turns each callback into a string so that assertions can check what was reported.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class CacheAdapterTest {

    /**
     * Records every listener callback in arrival order; onError drops its message, so only the
     * fact of an error can be checked.
     */
    static class Heard implements ResultListener {
        Vector<String> seen = new Vector<>();
        public void onValueChanged(int column, String value) { seen.add(column + "=" + value); }
        public void onInfo(String message) { seen.add("info " + message); }
        public void onError(String message) { seen.add("error"); }
        public void onDataChanged(byte[] value) { seen.add("data " + new String(value)); }
    }

    @Test
    void sessionOverSqlite() throws Exception {
        String url = "jdbc:sqlite:" + java.nio.file.Files.createTempDirectory(Tools.dir(), "adapter").resolve("a.db");
        CacheReplicatorTest.sql(url, "CREATE TABLE Parent (Code TEXT PRIMARY KEY)",
            "CREATE TABLE Item (Id INTEGER PRIMARY KEY, Name TEXT DEFAULT 'x', Code TEXT REFERENCES Parent(Code))",
            "CREATE UNIQUE INDEX ItemName ON Item (Name)",
            "INSERT INTO Item VALUES (1, 'a', NULL)", "INSERT INTO Item VALUES (2, 'b', NULL)");
        Heard heard = new Heard();
        CacheAdapter a = new CacheAdapter(heard);
        a.setServerName(url);
        a.setTableName("Item");
        a.open();
        assertEquals("SQLite", a.getProvider());
        assertEquals(3, a.getColumnCount());
        assertEquals("Name", a.getColumnName(1));
        assertEquals("'x'", a.getColumnDefault(1));
        assertEquals(2, a.getKeyCount());
        assertEquals("Id PRIMARY", a.getKeyName(0) + " " + a.getKeyType(0));
        assertEquals("FOREIGN Parent.Code", a.getKeyType(1) + " " + a.getKeyTarget(1));
        // SQLite makes no separate index for an INTEGER PRIMARY KEY, so the only index on Item is
        // the unique ItemName on Name.
        assertEquals(1, a.getIndexCount());
        assertTrue(a.isIndexUnique(0));
        assertEquals("Name", a.getIndexColumn(0));

        // executeQuery returns the first column of the first row as text, here the count 2, and
        // the alias N becomes field 0.
        assertEquals("2", a.executeQuery("SELECT COUNT(*) AS N FROM Item"));
        assertEquals("N", a.getFieldName(0));
        a.setSqlText("SELECT Id, Name FROM Item WHERE Id > 0 AND Name <> 'z'");
        // setSqlText splits the WHERE clause into one filter per comparison: Id > 0 gives column
        // Id, operator >, value 0 and type number.
        assertEquals(2, a.getFilterCount());
        assertEquals("Id > 0 number", a.getFilterColumn(0) + " " + a.getFilterOperator(0) + " " + a.getFilterValue(0) + " " + a.getFilterType(0));
        a.execute();
        assertEquals("1\ta", a.nextToken());
        assertEquals("2\tb", a.nextToken());
        assertNull(a.nextToken());
        // The value callback carries the column index and the row's value, so reading row 2
        // reports Name, column 1, as 1=b.
        assertTrue(heard.seen.contains("1=b"));

        a.beginTransaction();
        a.setSqlText("UPDATE Item SET Name = 'c' WHERE Id = 2");
        a.executeUpdate();
        a.commitTransaction();
        assertTrue(heard.seen.contains("info 1 rows affected."));
        assertEquals("c", a.executeQuery("SELECT Name FROM Item WHERE Id = 2"));
        // Offset 2 and length 3 of abcdef give cde, and storing the slice also fires onDataChanged
        // with it.
        a.setDataSlice("abcdef".getBytes(), 2, 3);
        assertEquals("cde", new String(a.getData()));
        assertTrue(heard.seen.contains("data cde"));

        assertThrows(RuntimeProviderException.class, () -> a.executeQuery("SELECT * FROM Nope"));
        assertTrue(heard.seen.contains("error"));
        a.close();
        assertThrows(RuntimeProviderException.class, () -> a.executeQuery("SELECT 1"));
        a.setServerName("jdbc:nosuch:x");
        assertThrows(RuntimeProviderException.class, a::open);
    }

    @Test
    void itemsAndReplication() throws Exception {
        String url = "jdbc:sqlite:" + java.nio.file.Files.createTempDirectory(Tools.dir(), "adapter").resolve("r.db");
        CacheReplicatorTest.sql(url, "CREATE TABLE log_1 (Id INTEGER PRIMARY KEY, ModifiedDate TEXT)", "CREATE TABLE logx1 (Other TEXT)",
            "INSERT INTO log_1 VALUES (1, '2026-01-05 10:00:00.000'), (2, '2026-03-01 10:00:00.000')");
        Heard heard = new Heard();
        CacheAdapter a = new CacheAdapter(heard);
        a.setServerName(url);
        a.setTableName("log_1");
        // the items are the connection properties that open passes to the driver
        assertEquals(4, a.getItemCount());
        assertEquals("user", a.getItemName(0));
        // Item 0 is the user property, so setting its value is read back as the user name.
        a.setItemValue(0, "sa");
        assertEquals("sa", a.getUserName());
        a.setItemName(3, "foreign_keys");
        a.setItemValue(3, "true");
        a.open();
        assertEquals("1", a.executeQuery("PRAGMA foreign_keys"));
        // logx1 exists so that a lookup reading the underscore in log_1 as a wildcard would also
        // pick up its Other column; the count of 2 shows only log_1 was read.
        assertEquals(2, a.getColumnCount());

        // Settings.current is shared by every test, so the replication settings are set right
        // before use.
        Settings.current.set("ReplicationTimeCheckColumn", "ModifiedDate");
        Settings.current.set("ReplicationMinFunction", "MIN");
        a.setSqlText("CACHE [copy_1] SELECT * FROM [log_1]");
        a.startReplication();
        assertEquals("1;2;", CacheReplicatorTest.rows(url, "SELECT Id FROM copy_1 ORDER BY Id"));
        assertTrue(heard.seen.stream().anyMatch(s -> s.startsWith("info 1: Executed query: [CACHE [copy_1] SELECT * FROM [log_1]]. Success: 0 rows deleted 2 rows")),
            heard.seen.toString());
        a.stopReplication();
        // A plain SELECT without the CACHE prefix is not a replication statement, so
        // startReplication refuses it.
        a.setSqlText("SELECT 1");
        assertThrows(RuntimeProviderException.class, a::startReplication);
        a.close();
    }
}
