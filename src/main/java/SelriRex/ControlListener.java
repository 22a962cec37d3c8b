package SelriRex;

/**
 * Hears the errors a control reports outside of a call.
 */
public interface ControlListener {
  /**
   * Called with a numeric code and its message.
   */
  void onError(int code, String message);
}
