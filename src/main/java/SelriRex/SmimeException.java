package SelriRex;

/**
 * Error of S/MIME processing, with a code.
 */
public class SmimeException extends CoreException {
  /**
   * The code travels to CoreException together with the message.
   */
  public SmimeException(int code, String message) {
    super(code, message);
  }
}
