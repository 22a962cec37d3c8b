// Stand-in for the host engine that loads the ad-report operations: describes a function.
package SelriRex;

public interface InfoProvider {
    String getInfo();
}
