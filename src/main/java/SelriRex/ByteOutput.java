package SelriRex;

/**
 * Receives output bytes.
 */
public interface ByteOutput {
  void write(byte[] data, int offset, int length);
}
