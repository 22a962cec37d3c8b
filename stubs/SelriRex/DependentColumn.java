// Stand-in for the host engine that loads the ad-report operations: a column whose values depend on another.
package SelriRex;

public class DependentColumn extends ColumnMetadata {
    private final DependencyKey dependency;

    public DependentColumn(DependencyKey dependency) {
        this.dependency = dependency;
    }

    public DependencyKey getDependency() {
        return dependency;
    }
}
