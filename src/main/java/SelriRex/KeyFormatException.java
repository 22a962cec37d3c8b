package SelriRex;

/**
 * Key data that cannot be decoded.
 */
class KeyFormatException extends CoreException {
  /**
   * The code and message pass unchanged to CoreException.
   */
  public KeyFormatException(int code, String message) {
    super(code, message);
  }
}
