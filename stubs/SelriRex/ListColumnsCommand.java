// Stand-in for the host engine that loads the ad-report operations: the command that lists a report's
// columns; OperationContext.collectRows answers it with the host's column rows.
package SelriRex;

public class ListColumnsCommand {
}
