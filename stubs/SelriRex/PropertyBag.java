// Stand-in for the host engine that loads the ad-report operations: the named inputs of a command.
package SelriRex;

public interface PropertyBag {
    String getProperty(String name);
}
