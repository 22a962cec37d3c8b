// Stand-in for the host engine that loads the ad-report operations: an attribute expression of a template tag.
package SelriRex;

public class AttributeExpression {
    public final String expression;

    public AttributeExpression(String expression, TagReader source) {
        this.expression = expression;
    }
}
