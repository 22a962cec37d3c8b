// Stand-in for the host engine that loads the ad-report operations: marks a service's capabilities.
package SelriRex;

public interface ServiceCapabilities {
}
