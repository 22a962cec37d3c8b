package SelriRex;

/**
 * A path that does not lead to an element.
 */
public class XmlNavigatorException extends ClientException {
    public XmlNavigatorException(int code, String message) {
        // The code and the message pass to ClientException unchanged.
        super(code, message);
    }
}
