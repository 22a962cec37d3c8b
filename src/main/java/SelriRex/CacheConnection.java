package SelriRex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The cache database, over JDBC. SQLite runs the engine's neutral SQL ([names]) as it is, so the
 * connection is its own provider and translator.
 */
public class CacheConnection {
    public DataSource dataSource;
    private final String url;
    Connection connection = null;

    public CacheConnection(String url) {
        this.url = url;
    }

    public void connect() throws SQLException {
        // An open connection is kept and a closed one replaced, so calling connect again does no
        // harm.
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(url);
        }
    }

    public void disconnect() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public boolean hasTable(String table) {
        // Uses a connection of its own, so this works before connect() and leaves the shared one
        // alone; any SQL error reads as no such table.
        try (Connection c = DriverManager.getConnection(url); ResultSet r = c.getMetaData().getTables(null, null, table, null)) {
            // the name is a LIKE pattern to the driver: only the table of that name counts
            while (r.next()) {
                if (r.getString("TABLE_NAME").equalsIgnoreCase(table)) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Runs a query; the other arguments (row limit, parameters, options) are not used by this cache. */
    public ResultSet executeQuery(String sql, int maxRows, Object parameters, int options) throws SQLException {
        // Needs connect() first, because connection stays null until then.
        return connection.createStatement().executeQuery(sql);
    }

    public CacheConnection getProvider() {
        return this;
    }

    public CacheConnection getTranslator() {
        return this;
    }

    public String translate(CacheQuery query) {
        return query.getText();
    }
}
