// Stand-in for the host engine that loads the ad-report operations: receives each row a command outputs.
package SelriRex;

public interface RowListener {
    void processRow(ColumnMetadata row) throws ReplicationException;
}
