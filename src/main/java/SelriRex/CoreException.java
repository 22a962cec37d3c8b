package SelriRex;

/**
 * Unchecked error with a numeric code; the base of the coded errors.
 */
public class CoreException extends RuntimeException {
  public final int code;

  public CoreException(int code, String message) {
    super(message);
    this.code = code;
  }

  /** Keeps the cause's code, with a message of its own followed by the cause's. */
  public CoreException(CoreException cause, String message) {
    // Example: cause "disk full" and message "Write failed" give "Write failed (disk full)".
    super(message + " (" + cause.getMessage() + ")", cause);
    this.code = cause.code;
  }

  public int getCode() {
    return code;
  }

  /** The message of e, or its class name when it has none. */
  public static String describe(Throwable e) {
    // Falls back to the class name, so the result is never null.
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }
}
