// Stand-in for the host engine that loads the ad-report operations: is told when a value list is published.
package SelriRex;

public interface EntriesCallback {
    void notifyListener(java.util.Vector values);
}
