// Stand-in for the host engine that loads the ad-report operations: an error in a template tag.
package SelriRex;

public class TagException extends Exception {
    public final String code;

    public TagException(String code, String message, TagReader source) {
        super(message);
        this.code = code;
    }
}
