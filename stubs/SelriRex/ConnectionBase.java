// Stand-in for the host engine that loads the ad-report operations: marks a connection type.
package SelriRex;

public interface ConnectionBase {
}
