package SelriRex;

/**
 * Unchecked error for malformed or short encoded data.
 */
public class CodecException extends RuntimeException {
  public final int code;

  public CodecException(int code, String message) {
    super(message);
    this.code = code;
  }
}
