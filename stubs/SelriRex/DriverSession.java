// Stand-in for the host engine that loads the ad-report operations: a driver session, with its registry of
// dependent value lists.
package SelriRex;

public class DriverSession {
    public final EntryRegistry entryRegistry = new EntryRegistry();
}
