package SelriRex;

/**
 * Data that cannot be decrypted.
 */
public class DecryptionException extends SmimeException {
  /**
   * Code and message pass straight to SmimeException.
   */
  public DecryptionException(int code, String message) {
    super(code, message);
  }
}
