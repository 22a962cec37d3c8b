/*
 * Declares the callbacks a CacheAdapter raises, each with an empty default body, so an
 * implementation overrides only the events it cares about. The events cover flag, data, index and
 * value changes, entries added or removed, file lists, block reads, and name/value pairs. Messages
 * come at info, warning, error and debug levels.
 */
package SelriRex;

/**
 * Hears the events of a CacheAdapter; each has an empty default.
 */
public interface ResultListener {
    default void onFlagsChanged(int column, boolean[] value) {
    }

    default void onDataChanged(byte[] value) {
    }

    default void onMessage(String message) {
    }

    default void onEntryAdded(String value, String formatName, String directory, boolean value2) {
    }

    default void onIndexChanged(int column) {
    }

    default void onWarning(String message) {
    }

    default void onValueChanged(int column, String newValue) {
    }

    default void onListChanged(String filePath, String[] fileNames) {
    }

    default void onError(String message) {
    }

    default void onInfo(String message) {
    }

    default void onFlagList(String[] relatedPaths, boolean[] value) {
    }

    default void onDebug(String message) {
    }

    default void onBlockRead(byte[] headerData, String relativePath, long dataOffset, int totalBytes) {
    }

    default void onPair(String name, String value) {
    }

    default void onEntryRemoved(String value, String formatName, String directory, boolean value2) {
    }

    default void onNamedValue(String name, String value) {
    }
}
