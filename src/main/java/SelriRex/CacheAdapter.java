/*
 * Adapts a QueryEngine to an unchecked API. The constructor builds its own engine and passes this
 * object as both callback arguments, so engine events come back through the notify methods. Those
 * methods forward each event to whatever ResultListener is set at that moment. Accessors and
 * operations delegate straight to the engine. The public setters, operations and dispose rethrow
 * any checked ProviderException wrapped in RuntimeProviderException. The indexed getters read the
 * engine's index, item, field, filter, key and column collections by position and cast each
 * element to its entry type.
 */
package SelriRex;

/**
 * Wraps a query engine and forwards its callbacks to an optional
 * result listener.
 */
public class CacheAdapter implements ProviderCallbacks {

    /**
     * The engine is created in the constructor and not reassigned anywhere here. Every member
     * reads it, and dispose is the only one that tests it for null first.
     */
    private QueryEngine session = null;

    // Storage for event callback interface
    //
    private ResultListener listener = null;

    /**
     * Initialize the class.
     */

    public CacheAdapter() {
        // Delegates with no listener, so engine events are dropped until setListener supplies one.
        this(null);
    }

    /**
     * Initialize the class using the listener specified.
     */
    public CacheAdapter(ResultListener callback) {
        // The listener is stored before the engine is created, so any callback the engine makes
        // during construction can already reach it.
        this.listener = callback;

        try {
            // Pass self as the provider callbacks.
            session = new QueryEngine(this, this);
            // The flag stays true across the default setup calls below. It is cleared after the
            // try block whether or not one of those calls threw.
            session.initializing = true;

            // The defaults are applied in this order. If one setter throws, the later ones are
            // skipped and the exception is swallowed by the catch.
            session.setOption(false);
            session.setSqlText("");
            session.setData(new byte[0]);

            session.setTableName("");
            session.setEnabled(true);
            session.setServerName("");

        } catch (ProviderException ex) {
            // Errors during initialization are ignored.
        }
        session.initializing = false;
    }

    /**
     * Set the given results listener as the current listener.
     */
    public void setListener(ResultListener callback) {
        // Replaces the listener used by every notify method from the next event on. Passing null
        // makes all of them discard events.
        listener = callback;
    }

    /**
     * The rowIndex getters pass a zero-based position to elementAt, so valid values run from 0 to
     * the matching count minus 1. Each cast relies on every element of that collection being the
     * named entry type.
     */
    public int getIndexCount() { return session.getIndexes().size(); }
    public boolean isIndexUnique(int rowIndex) { return ((IndexEntry) session.getIndexes().elementAt(rowIndex)).isUnique(); }
    public String getIndexName(int rowIndex) { return ((IndexEntry) session.getIndexes().elementAt(rowIndex)).getName(); }
    public String getIndexColumn(int rowIndex) { return ((IndexEntry) session.getIndexes().elementAt(rowIndex)).getColumn(); }
    public int getItemCount() { return session.getItems().size(); }
    public String getItemName(int rowIndex) { return ((ItemEntry) session.getItems().elementAt(rowIndex)).getName(); }

    /**
     * Renames the entry in place inside the engine's item collection. A ProviderException raised
     * by the entry itself is wrapped and rethrown.
     */
    public void setItemName(int rowIndex, String value) {
        try {
            ((ItemEntry) session.getItems().elementAt(rowIndex)).setName(value);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String getItemValue(int rowIndex) { return ((ItemEntry) session.getItems().elementAt(rowIndex)).getValue(); }

    /**
     * Works like setItemName but changes the entry's value. The same index range applies: 0 to
     * getItemCount() - 1.
     */
    public void setItemValue(int rowIndex, String value) {
        try {
            ((ItemEntry) session.getItems().elementAt(rowIndex)).setValue(value);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String getSourceName() { return session.getSourceName(); }

    public void setSqlText(String value) {
        try {
            session.setSqlText(value);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }
    /**
     * The field getters return length, scale and the other attributes as strings, exactly as the
     * entry holds them, without parsing.
     */
    public int getFieldCount() { return session.getFields().size(); }
    public String getFieldName(int rowIndex) { return ((FieldEntry) session.getFields().elementAt(rowIndex)).getName(); }
    public String getFieldType(int rowIndex) { return ((FieldEntry) session.getFields().elementAt(rowIndex)).getType(); }
    public String getFieldLength(int rowIndex) { return ((FieldEntry) session.getFields().elementAt(rowIndex)).getLength(); }
    public String getFieldDefault(int rowIndex) { return ((FieldEntry) session.getFields().elementAt(rowIndex)).getDefault(); }
    public String getFieldLabel(int rowIndex) { return ((FieldEntry) session.getFields().elementAt(rowIndex)).getLabel(); }
    public String getFieldScale(int rowIndex) { return ((FieldEntry) session.getFields().elementAt(rowIndex)).getScale(); }
    public byte[] getData() { return session.getData(); }

    public void setData(byte[] value) {
        try {
            // The array is cloned so later writes by the caller to its own array do not reach what
            // the engine stored. A null argument is passed through as null.
            session.setData(value != null ? value.clone() : null);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void setDataSlice(byte[] value, int offset, int length) {
        try {
            // Stores the requested range only, copied by ByteUtil.subArray, so the caller's
            // array is not kept.
            session.setData(ByteUtil.subArray(value, offset, length));
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void setDataText(String value) {
        try {
            // getBytes() uses the platform default charset, so the stored bytes for non-ASCII text
            // depend on the JVM's settings. A null value throws NullPointerException before the
            // engine is called.
            session.setData(value.getBytes());
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String getSqlText() { return session.getSqlText(); }

    public void setTableName(String value) {
        try {
            session.setTableName(value);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    /**
     * Filter entries are read the same way, by position from 0 to getFilterCount() - 1, with each
     * element cast to FilterEntry.
     */
    public int getFilterCount() { return session.getFilters().size(); }
    public String getFilterColumn(int rowIndex) { return ((FilterEntry) session.getFilters().elementAt(rowIndex)).getColumn(); }
    public String getFilterOperator(int rowIndex) { return ((FilterEntry) session.getFilters().elementAt(rowIndex)).getOperator(); }
    public String getFilterValue(int rowIndex) { return ((FilterEntry) session.getFilters().elementAt(rowIndex)).getValue(); }
    public String getFilterType(int rowIndex) { return ((FilterEntry) session.getFilters().elementAt(rowIndex)).getType(); }
    public boolean isEnabled() { return session.isEnabled(); }

    public void setEnabled(boolean value) {
        try {
            session.setEnabled(value);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    /**
     * Key and column entries follow the same positional pattern; their counts come from the size
     * of the engine's collections.
     */
    public int getKeyCount() { return session.getKeys().size(); }
    public String getKeyName(int rowIndex) { return ((KeyEntry) session.getKeys().elementAt(rowIndex)).getName(); }
    public String getKeyType(int rowIndex) { return ((KeyEntry) session.getKeys().elementAt(rowIndex)).getType(); }
    public String getKeyTarget(int rowIndex) { return ((KeyEntry) session.getKeys().elementAt(rowIndex)).getTarget(); }
    public String getKeyOrder(int rowIndex) { return ((KeyEntry) session.getKeys().elementAt(rowIndex)).getOrder(); }
    public int getColumnCount() { return session.getColumns().size(); }
    public String getColumnName(int rowIndex) { return ((ColumnEntry) session.getColumns().elementAt(rowIndex)).getName(); }
    public String getColumnType(int rowIndex) { return ((ColumnEntry) session.getColumns().elementAt(rowIndex)).getType(); }
    public String getColumnSize(int rowIndex) { return ((ColumnEntry) session.getColumns().elementAt(rowIndex)).getSize(); }
    public String getColumnDefault(int rowIndex) { return ((ColumnEntry) session.getColumns().elementAt(rowIndex)).getDefault(); }
    public String getUserName() { return session.getUserName(); }
    public String getPassword() { return session.getPassword(); }
    public String getServerName() { return session.getServerName(); }
    public String getDatabaseName() { return session.getDatabaseName(); }

    public void setServerName(String value) {
        try {
            session.setServerName(value);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String getCharset() { return session.getCharset(); }
    public String getLocale() { return session.getLocale(); }
    public String getProvider() { return session.getProvider(); }

    //
    // Operations
    //
    public void open() {
        // Each operation below calls the engine method of the same name. Any checked
        // ProviderException is rethrown inside a RuntimeProviderException, so callers need no
        // throws clause.
        try {
            session.open();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String executeQuery(String query) {
        try {
            // Returns the engine's string result unchanged; nothing is cached in the adapter.
            return session.executeQuery(query);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void close() {
        try {
            session.close();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String lookupValue(String key) {
        try {
            // Delegates the lookup directly. The adapter adds no handling of its own for a key the
            // engine does not find.
            return session.lookupValue(key);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String resolveName(String key, String category) {
        try {
            return session.resolveName(key, category);
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    /**
     * Transaction calls pass straight through. The adapter does not track whether a transaction is
     * open, so the engine governs pairing with commitTransaction.
     */
    public void beginTransaction() {
        try {
            session.beginTransaction();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void commitTransaction() {
        try {
            session.commitTransaction();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void startReplication() {
        try {
            session.startReplication();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void stopReplication() {
        try {
            session.stopReplication();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void execute() {
        try {
            session.execute();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public void executeUpdate() {
        try {
            session.executeUpdate();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    public String nextToken() {
        try {
            return session.nextToken();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    //
    // Disposal operation
    //
    public void dispose() {
        try {
            // The null test lets dispose run without touching the engine when session was never
            // assigned. A failure from the engine's own dispose is still wrapped and rethrown.
            if (session != null)
                session.dispose();
        } catch (ProviderException ex) {
            throw new RuntimeProviderException(ex);
        }
    }

    //
    // Event callbacks, forwarded to the listener if one is set
    //
    public void notifyFlagsChanged(int column, boolean[] value) {
        // Each notify method reads the listener at call time, so a listener changed through
        // setListener takes effect at once. With none set, the event is discarded and the method
        // returns normally.
        if (listener != null)
            listener.onFlagsChanged(column, value);
    }

    public void notifyDataChanged(byte[] value) {
        if (listener != null)
            listener.onDataChanged(value);
    }

    public void notifyMessage(String message) {
        if (listener != null)
            listener.onMessage(message);
    }

    public void notifyEntryAdded(String value, String formatName, String directory, boolean value2) {
        // All four arguments are forwarded unchanged and in the same order.
        if (listener != null)
            listener.onEntryAdded(value, formatName, directory, value2);
    }

    public void notifyIndexChanged(int column) {
        if (listener != null)
            listener.onIndexChanged(column);
    }

    public void notifyWarning(String message) {
        if (listener != null)
            listener.onWarning(message);
    }

    public void notifyValueChanged(int column, String newValue) {
        if (listener != null)
            listener.onValueChanged(column, newValue);
    }

    public void notifyListChanged(String filePath, String[] fileNames) {
        if (listener != null)
            listener.onListChanged(filePath, fileNames);
    }

    public void notifyError(String message) {
        if (listener != null)
            listener.onError(message);
    }

    public void notifyInfo(String message) {
        if (listener != null)
            listener.onInfo(message);
    }

    public void notifyFlagList(String[] relatedPaths, boolean[] value) {
        if (listener != null)
            listener.onFlagList(relatedPaths, value);
    }

    public void notifyDebug(String message) {
        if (listener != null)
            listener.onDebug(message);
    }

    /**
     * The header bytes, path, offset and total are handed to the listener as received, with no
     * copying or range check here.
     */
    public void notifyBlockRead(byte[] headerData, String relativePath, long dataOffset, int totalBytes) {
        if (listener != null)
            listener.onBlockRead(headerData, relativePath, dataOffset, totalBytes);
    }

    public void notifyPair(String name, String value) {
        if (listener != null)
            listener.onPair(name, value);
    }

    public void notifyEntryRemoved(String value, String formatName, String directory, boolean value2) {
        // Mirrors notifyEntryAdded, with the same argument order, for removals.
        if (listener != null)
            listener.onEntryRemoved(value, formatName, directory, value2);
    }

    public void notifyNamedValue(String name, String value) {
        if (listener != null)
            listener.onNamedValue(name, value);
    }
}
