/*
 * These are the events a QueryEngine reports. It sends failures through notifyError, progress and
 * row counts through notifyInfo, and filter parse problems through notifyWarning. Each value it
 * reads goes through notifyValueChanged with its zero-based column, and new data goes through
 * notifyDataChanged, which is held back while the engine is initializing.
 */
package SelriRex;

/**
 * The events a QueryEngine raises.
 */
public interface ProviderCallbacks {
    void notifyFlagsChanged(int column, boolean[] value);
    void notifyDataChanged(byte[] value);
    void notifyMessage(String message);
    void notifyEntryAdded(String value, String formatName, String directory, boolean value2);
    void notifyIndexChanged(int column);
    void notifyWarning(String message);
    void notifyValueChanged(int column, String newValue);
    void notifyListChanged(String filePath, String[] fileNames);
    void notifyError(String message);
    void notifyInfo(String message);
    void notifyFlagList(String[] relatedPaths, boolean[] value);
    void notifyDebug(String message);
    void notifyBlockRead(byte[] headerData, String relativePath, long dataOffset, int totalBytes);
    void notifyPair(String name, String value);
    void notifyEntryRemoved(String value, String formatName, String directory, boolean value2);
    void notifyNamedValue(String name, String value);
}
