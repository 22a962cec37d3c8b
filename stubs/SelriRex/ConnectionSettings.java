// Stand-in for the host engine that loads the ad-report operations: loads the connection's settings
// (oauthaccesstoken, developertoken, clientcustomerid, apiversion, logfile, timeout) into an input.
package SelriRex;

public class ConnectionSettings {
    public static void load(OperationContext ctx, PropertySet input) {
        Utils.copyProperties(ctx.connection, input, false);
    }
}
