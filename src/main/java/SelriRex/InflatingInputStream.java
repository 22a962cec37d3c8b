package SelriRex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

/**
 * Inflates raw deflate data from a source. When the data ends, checkTrailer runs once before
 * the end of stream is reported; readRaw then gives the bytes that follow the deflate data.
 */
class InflatingInputStream extends InputStream
{
  protected InputStream source;
  /** Compressed bytes taken from the source. */
  protected long position = 0;
  private final InflaterEngine inflater;
  /**
   * Holds the last chunk read; readRaw needs its unused tail intact.
   */
  private final byte[] input;
  private int inputLength = 0;
  private boolean ended = false;

  InflatingInputStream(InputStream in, InflaterEngine inflater, int bufferSize)
  {
    this.source = in;
    this.inflater = inflater;
    this.input = new byte[bufferSize];
  }

  @Override
  public int read() throws IOException
  {
    byte[] one = new byte[1];
    // Masks the byte so 0xFF is not read as the end of stream.
    return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    // Returns before touching the inflater, so it never triggers checkTrailer.
    if (len == 0)
      return 0;
    try
    {
      while (!inflater.finished())
      {
        // 0 means input or a dictionary is needed, or the data has finished; the checks below tell
        // which.
        int n = inflater.inflate(b, off, len);
        if (n > 0)
          return n;
        // No input can help here, so this stops an endless loop.
        if (inflater.needsDictionary())
          throw new IOException("A preset dictionary is not supported.");
        if (inflater.needsInput())
        {
          inputLength = source.read(input, 0, input.length);
          // The source ending before the deflate data does is an error.
          if (inputLength <= 0)
            throw new IOException("Unexpected end of deflate data.");
          // Counts whole chunks, so it includes bytes after the deflate data.
          position += inputLength;
          inflater.setInput(input, 0, inputLength);
        }
      }
    }
    catch (DataFormatException e)
    {
      throw new IOException("Invalid deflate data: " + e.getMessage());
    }
    // checkTrailer runs only on the first read past the end; later reads just return -1.
    if (!ended)
    {
      ended = true;
      checkTrailer();
    }
    return -1;
  }

  /** Called once when the deflate data has ended. */
  protected void checkTrailer() throws IOException
  {
  }

  /** The n bytes after the deflate data: the inflater's unused input first, then the source. */
  protected byte[] readRaw(int n) throws IOException
  {
    byte[] out = new byte[n];
    // getRemaining counts the unused bytes at the end of the last chunk.
    int left = inflater.getRemaining();
    int done = Math.min(n, left);
    // They sit at the end of input; e.g. inputLength 100 and left 8 give bytes 92 to 99.
    System.arraycopy(input, inputLength - left, out, 0, done);
    while (done < n)
    {
      int r = source.read(out, done, n - done);
      // The data ending early is an error.
      if (r < 0)
        throw new IOException("Unexpected end of data.");
      done += r;
    }
    return out;
  }
}
