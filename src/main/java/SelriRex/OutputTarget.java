package SelriRex;

import java.io.IOException;

/**
 * A byte output that can return to named positions to rewrite earlier bytes.
 */
interface OutputTarget {
  void write(byte[] buf, int offset, int len) throws IOException;

  void write(int value) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;

  /**
   * The mark, seek and truncate calls rely on targets that return true here.
   */
  boolean markSupported();

  void mark(String markName) throws IOException;

  boolean seekToMark(String markName) throws IOException;

  void truncateAtPosition() throws IOException;

  void restoreMarkPosition() throws IOException;
}
