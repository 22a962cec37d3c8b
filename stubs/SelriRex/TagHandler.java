// Stand-in for the host engine that loads the ad-report operations: the base of template tag handlers.
package SelriRex;

public abstract class TagHandler {
    protected TagReader source;
    protected Object context;
    protected AttributeExpression attribute;
    protected AttributeExpression item;
    protected String action;
    protected String keyword;
}
