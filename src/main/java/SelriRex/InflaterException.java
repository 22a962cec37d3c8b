package SelriRex;

/**
 * Invalid deflate data or code lengths.
 */
class InflaterException extends CoreException {
  /**
   * The code and message pass unchanged to CoreException.
   */
  InflaterException(int code, String message) {
    super(code, message);
  }
}
