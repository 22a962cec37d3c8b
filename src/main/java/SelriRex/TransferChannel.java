package SelriRex;

/**
 * A connection of a WebDavClient; it counts the bytes it has moved.
 */
public class TransferChannel {
  long transferred = 0;

  /** The bytes moved as a percentage of total. */
  public int getProgress(long total) {
    // A total of zero or less counts as done, and the result is capped at 100.
    return total <= 0 ? 100 : (int) Math.min(100, transferred * 100 / total);
  }
}
