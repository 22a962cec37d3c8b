/*
 * Gathers extracted bytes in one in-memory buffer. openOutputStream returns the same stream for
 * every item, so items follow one another in write order. writeData and finishItem do nothing.
 */
package SelriRex;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Collects what a folder decoder extracts in memory.
 */
class ByteArrayOutStream implements ExtractCallback
{
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  ByteArrayOutStream(String comment)
  {
  }

  public OutputStream openOutputStream(int index, boolean async)
  {
    return out;
  }

  public void writeData(int index, byte[] bytes, int offset, int length)
  {
  }

  public void finishItem(int index, int crc)
  {
  }

  public byte[] toByteArray()
  {
    return out.toByteArray();
  }
}
