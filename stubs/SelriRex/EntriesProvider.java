// Stand-in for the host engine that loads the ad-report operations: gives value lists of dependent columns.
package SelriRex;

public interface EntriesProvider {
    void registerListener(String query, ColumnMetadata column, EntriesListener listener);
    ColumnMetadata[] getEntries(String query, ColumnMetadata column);
}
