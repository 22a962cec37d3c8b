/*
 * Reads either a RandomAccessFile or a byte array through one InputStream. Whether file is
 * non-null decides, in every method, which source length, position, seek and read use.
 */
package SelriRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A seekable byte source: a file, or bytes in memory.
 */
class InStream extends InputStream
{
  private RandomAccessFile file = null;
  private byte[] data = null;
  private int pos = 0;

  InStream(String path) throws IOException
  {
    file = new RandomAccessFile(path, "r");
  }

  InStream(byte[] data) throws IOException
  {
    this.data = data;
  }

  public long length() throws IOException
  {
    return file != null ? file.length() : data.length;
  }

  public long position() throws IOException
  {
    return file != null ? file.getFilePointer() : pos;
  }

  public void seek(long position) throws IOException
  {
    if (file != null)
      file.seek(position);
    else
      pos = (int) position;
  }

  @Override
  public int read() throws IOException
  {
    if (file != null)
      return file.read();
    return pos < data.length ? data[pos++] & 0xFF : -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    if (file != null)
      return file.read(b, off, len);
    if (pos >= data.length)
      return -1;
    // Copies no more than is left: with 10 bytes left and len 4096, n is 10.
    int n = Math.min(len, data.length - pos);
    System.arraycopy(data, pos, b, off, n);
    pos += n;
    return n;
  }

  @Override
  public void close() throws IOException
  {
    if (file != null)
      file.close();
  }
}
