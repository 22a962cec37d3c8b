package SelriRex;

/**
 * Moves through parsed XML by path and reads the current element.
 */
public interface XmlNavigator {
    boolean hasXPath(String xpath);

    /**
     * Throws when the path leads to no element; hasXPath checks the same path without throwing.
     */
    void setXPath(String xpath) throws XmlNavigatorException;

    String getText();

    String getElementName();
}
