// Stand-in for the host engine that loads the ad-report operations: the column a value list depends on.
package SelriRex;

public record DependencyKey(String column) {
}
