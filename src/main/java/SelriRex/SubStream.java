package SelriRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes [offset, offset + size) of an InStream. It seeks before each read, as the InStream
 * is shared.
 */
class SubStream extends InputStream
{
  private final InStream in;
  private long offset;
  private long remaining;

  SubStream(InStream in, long offset, long size)
  {
    this.in = in;
    this.offset = offset;
    this.remaining = size;
  }

  @Override
  public int read()
  {
    byte[] one = new byte[1];
    // Masking keeps byte 0xFF as 255, apart from the end marker -1.
    return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
  }

  /** Fills the request unless the window or the source ends first. */
  @Override
  public int read(byte[] b, int off, int len)
  {
    if (remaining <= 0)
      return -1;
    len = (int) Math.min(len, remaining);
    int done = 0;
    try
    {
      // Seek first each time, because other readers may have moved the shared InStream.
      in.seek(offset);
      while (done < len)
      {
        int n = in.read(b, off + done, len - done);
        if (n < 0)
          break;
        done += n;
      }
    }
    catch (IOException e)
    {
      throw new ProviderException(e);
    }
    offset += done;
    remaining -= done;
    // No bytes read means end, even if the window is not used up.
    return done > 0 ? done : -1;
  }
}
