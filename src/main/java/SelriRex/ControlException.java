package SelriRex;

/**
 * Error of a control: an invalid state, setting or a failed exchange.
 */
public class ControlException extends Exception {
  /**
   * The numeric code; the message is kept by Exception.
   */
  public final int code;

  public ControlException(int code, String message) {
    super(message);
    this.code = code;
  }
}
