// Stand-in for the host engine that loads the ad-report operations: marks a service.
package SelriRex;

public interface ServiceContract {
}
