// Stand-in for the host engine that loads the ad-report operations: a scripting target.
package SelriRex;

public interface Target {
}
