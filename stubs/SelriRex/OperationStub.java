// Stand-in for the host engine that loads the ad-report operations: an operation it can run.
package SelriRex;

public interface OperationStub {
    void execute(OperationContext ctx) throws ReplicationException;

    String getMetadata();
}
