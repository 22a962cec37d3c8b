package SelriRex;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte array; size() and reset() come from ByteArrayOutputStream.
 */
class ByteBuilder extends ByteArrayOutputStream {
  public void append(byte b) {
    // write(int) keeps the low 8 bits, so negative bytes are stored as they are.
    write(b);
  }

  public void append(byte[] data, int offset, int length) {
    write(data, offset, length);
  }

  public void appendBytes(byte[] data) {
    write(data, 0, data.length);
  }

  /**
   * Each call returns a new copy.
   */
  public byte[] toBytes() {
    return toByteArray();
  }
}
