// Stand-in for the host engine that loads the ad-report operations: the base of its operations.
package SelriRex;

public abstract class AdapterOperation {
    protected OperationContext context;
    protected PropertySet input;

    /** Keeps the context and its input, with the connection settings loaded. */
    public void prepare(OperationContext ctx) {
        context = ctx;
        input = ctx.getInput();
        ConnectionSettings.load(ctx, input);
    }
}
