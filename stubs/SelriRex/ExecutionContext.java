// Stand-in for the host engine that loads the ad-report operations: a script's execution context: its base
// directory.
package SelriRex;

public class ExecutionContext {
    public final String baseDirectory;

    public ExecutionContext(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }
}
