package SelriRex;

/**
 * A cipher that cannot be set up or applied.
 */
public class CryptoException extends CoreException {
  /**
   * Unchecked, since CoreException is a RuntimeException.
   */
  public CryptoException(int code, String message) {
    super(code, message);
  }
}
