// Stand-in for the host engine that loads the ad-report operations: the request a web-service replicator serves.
package SelriRex;

public class ReplicationRequest {
}
