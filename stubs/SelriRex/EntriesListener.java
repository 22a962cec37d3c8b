// Stand-in for the host engine that loads the ad-report operations: hears the value lists it was registered for.
package SelriRex;

public interface EntriesListener {
    void onEntries(ColumnMetadata[] entries);
}
