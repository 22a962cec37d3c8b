package SelriRex;

/**
 * A cipher set up for one direction, applied to whole data.
 */
public interface CryptoTransform {
  /**
   * Reads data from offset for length bytes.
   */
  byte[] transformFinalBlock(byte[] data, int offset, int length) throws CryptoException;
}
