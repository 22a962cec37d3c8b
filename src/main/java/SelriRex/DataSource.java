package SelriRex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Where rows come from: a JDBC source database with the cache that replicates it, the source's
 * properties (ReplicateInterval, ReplicateStartDate...) and its log. As a byte source for a
 * BufferedStreamReader, read gives the bytes; a database source has none.
 */
public class DataSource {
	private final String url;
	private final CacheConnection cache;
	private Connection connection = null;
	/**
	 * Read through getProperty; names are case-sensitive.
	 */
	public final Properties properties = new Properties();
	/** Logged lines as "level: message". */
	public final Vector<String> logLines = new Vector<String>();
	private int affectedRows = 0;
	private int rowCount = 0;
	private RowStream result = null;

	public DataSource(String url, CacheConnection cache) {
		this.url = url;
		this.cache = cache;
	}

	/**
	 * Always throws; a database source has no bytes.
	 */
	public int read(byte[] buffer, int length) throws StreamException {
		throw new StreamException(106, "This data source is not a byte stream.");
	}

	public Connection getConnection() throws SQLException {
		// Opens on first use and again after a close; otherwise all calls share one connection.
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(url);
		}
		return connection;
	}

	public CacheConnection getCache() {
		return cache;
	}

	/** The table's columns: ColumnName, DataType and isKey. */
	public List<ColumnMetadata> getColumns(String table) throws SQLException {
		// Key column names are compared exactly as the driver returns them.
		Set<String> keys = new HashSet<String>();
		// Null catalog and schema do not narrow the search to one schema.
		try (ResultSet r = getConnection().getMetaData().getPrimaryKeys(null, null, table)) {
			while (r.next()) {
				keys.add(r.getString("COLUMN_NAME"));
			}
		}
		List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		try (ResultSet r = getConnection().getMetaData().getColumns(null, null, table, null)) {
			while (r.next()) {
				// the name is a LIKE pattern to the driver: "_" matches any character
				if (!r.getString("TABLE_NAME").equalsIgnoreCase(table)) {
					continue;
				}
				ColumnMetadata column = new ColumnMetadata();
				column.setValue("ColumnName", r.getString("COLUMN_NAME"));
				column.setValue("DataType", r.getString("TYPE_NAME"));
				// isKey is stored as the text "true" or "false".
				column.setValue("isKey", String.valueOf(keys.contains(r.getString("COLUMN_NAME"))));
				columns.add(column);
			}
		}
		return columns;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/** Level 0 is an error, 1 information, 2 detail. */
	public void log(String message, int level) {
		// Example: log("done", 1) adds "1: done".
		logLines.add(level + ": " + message);
	}

	public int getAffectedRows() {
		return affectedRows;
	}

	public void setAffectedRows(int count) {
		affectedRows = count;
	}

	public void setResult(RowStream result) {
		this.result = result;
	}

	public int getRowCount() {
		// Set by callers; nothing here counts rows.
		return rowCount;
	}

	public void setRowCount(int count) {
		rowCount = count;
	}
}
