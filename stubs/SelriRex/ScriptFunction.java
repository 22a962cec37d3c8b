// Stand-in for the host engine that loads the ad-report operations: the base of its script functions.
package SelriRex;

public abstract class ScriptFunction {
    public abstract String computeMin(String[] parameters) throws ReplicationException;
}
