package SelriRex;

/**
 * Random bytes for keys and IVs.
 */
class RandomBytes {
  /**
   * Returns a new array of length bytes filled by CryptoUtil.fillRandom.
   */
  static byte[] generate(int length) {
    byte[] data = CryptoUtil.newBytes(length);
    CryptoUtil.fillRandom(data);
    return data;
  }
}
