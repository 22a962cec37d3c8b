package SelriRex;

/**
 * Bits of a byte array, least significant bit of each byte first (deflate's order).
 */
class BitInput {
  private final byte[] data;
  private long bitPos = 0;

  BitInput(byte[] data) {
    this.data = data;
  }

  int getAvailableBits() {
    // long arithmetic avoids overflow for large arrays; the result is capped at Integer.MAX_VALUE.
    return (int) Math.min(Integer.MAX_VALUE, data.length * 8L - bitPos);
  }

  /** The next n bits as a number, the first bit lowest; -1 when fewer are left. */
  int peekBits(int n) {
    if (n > getAvailableBits())
      return -1;
    int v = 0;
    for (int i = 0; i < n; i++) {
      long p = bitPos + i;
      // For byte 0x06, peekBits(3) takes bits 0, 1, 1 and gives 0b110, which is 6.
      v |= ((data[(int) (p >> 3)] >> (p & 7)) & 1) << i;
    }
    return v;
  }

  /**
   * There is no bound check; past the end, peekBits returns -1.
   */
  void dropBits(int n) {
    bitPos += n;
  }
}
