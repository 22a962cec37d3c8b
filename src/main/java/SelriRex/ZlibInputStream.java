package SelriRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class for decompressing data using the ZLIB algorithm.
 */
public class ZlibInputStream extends InflatingInputStream
{
  private static int CHECKSUM_SIZE = 4;

  private boolean headerRead = false;

  private Adler32 checksum = new Adler32();

  /**
   * Constructs a new ZlibInputStream instance and parses the ZLIB headers.
   *
   * @param in The input stream to decompress.
   */
  public ZlibInputStream(InputStream in) throws IOException
  {
    this(in, true);
  }

  /**
   * Constructs a new ZlibInputStream instance.
   *
   * @param in The input stream to decompress.
   * @param parseHeader If true, the ZLIB headers will be parsed from the input stream.
   */
  public ZlibInputStream(InputStream in, boolean parseHeader) throws IOException
  {
    // 4096 is used as a buffer size.
    super(in, new InflaterEngine(), 4096);

    if (parseHeader)
      readHeader();
  }

  /**
   * Reads the two-byte zlib header: CMF, then FLG.
   */
  private void readHeader() throws IOException
  {
    // Read CMF and FLG bytes
    int b = source.read();
    if (b == -1)
      throw new IOException("The ZLIB header is invalid.");
    int cmf = b;

    b = source.read();
    if (b == -1)
      throw new IOException("The ZLIB header is invalid.");
    int flg = b;

    // Verify the CMF byte.
    int compressionMethod = cmf & 0x0f;
    if (compressionMethod != 8)
      throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");

    // CMF above 0x7f means a window field over 7, which is rejected.
    if (cmf > 0x7f)
      throw new IOException("Unsupported LZ77 window size.");

    // Verify the FLG byte
    if ((flg & 0x20) == 0x20)
      throw new IOException("Dictionaries are not supported.");

    // The FCHECK rule: CMF*256+FLG must be a multiple of 31.
    if ((((cmf << 8) + flg) % 31) != 0)
      throw new IOException("FCHECK value is incorrect.");

    // Update the file position now that the header has been parsed/verified.
    position += 2;
    headerRead = true;
  }

  /**
   * Read bytes from the stream.
   *
   * @param b The buffer to read data into.
   * @param off The offset into the buffer.
   * @param len The length to read.
   *
   * @return The number of bytes read from the stream.
   */
  @Override
  public int read(byte b[], int off, int len) throws IOException
  {
    // This covers streams built with parseHeader set to false; the header is parsed on the first
    // read.
    if (!headerRead)
      readHeader();

    int result = super.read(b, off, len);
    // The Adler-32 digest covers only the decompressed bytes returned to callers.
    if (result > 0)
      checksum.update(b, off, result);
    return result;
  }

  @Override
  protected void checkTrailer() throws IOException
  {
    // Read past the stream's Adler-32 checksum value and compare against the computed value.
    byte[] fileChecksum = readRaw(CHECKSUM_SIZE);
    byte[] actualChecksum = checksum.digest();

    // Compares only the 4 trailer bytes against the start of the digest.
    for (int i = 0; i < fileChecksum.length; i++)
    {
      if (fileChecksum[i] != actualChecksum[i])
        throw new CoreException(127, "The Adler-32 checksum is incorrect.");
    }
  }
}
