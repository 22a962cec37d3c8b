package SelriRex;

/**
 * Bit helpers.
 */
class BitUtils {
  /** The low 16 bits in reverse order. */
  static int bitReverse(int value) {
    // 0x0001 becomes 0x8000; input bits above the low 16 are dropped.
    return Integer.reverse(value) >>> 16;
  }
}
