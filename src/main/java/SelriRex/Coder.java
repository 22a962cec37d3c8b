/*
 * Chooses and builds the decoders for 7z coders. create looks at the coder's method id and returns
 * an EncryptedCoder for one id, a plain Coder for the listed ids, or null. decode then wraps the
 * packed input stream in the matching library decoder, configured from the coder's properties
 * bytes.
 */
package SelriRex;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.deflate64.Deflate64CompressorInputStream;
import org.tukaani.xz.ARM64Options;
import org.tukaani.xz.ARMOptions;
import org.tukaani.xz.ARMThumbOptions;
import org.tukaani.xz.FilterOptions;
import org.tukaani.xz.DeltaInputStream;
import org.tukaani.xz.IA64Options;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.LZMAInputStream;
import org.tukaani.xz.PowerPCOptions;
import org.tukaani.xz.SPARCOptions;
import org.tukaani.xz.X86Options;

/**
 * A 7z decoding method: Copy, LZMA, LZMA2, Delta and BCJ filters (xz-java), BZip2 and Deflate64
 * (commons-compress), Deflate (InflatingInputStream) and 7zAES (EncryptedCoder).
 */
class Coder
{
  protected final CoderInfo info;

  protected Coder(CoderInfo info)
  {
    this.info = info;
  }

  /** The decoder for the coder, or null when the method is not supported (PPMd, BCJ2...). */
  static Coder create(CoderInfo info, boolean encode)
  {
    // Only decoding is offered; asking for an encoder always returns null.
    if (encode)
      return null;
    if (info.methodId == 0x06F10701L)
      return new EncryptedCoder(info);
    // Any id outside this list gives null.
    return bcjOptions(info.methodId) != null || info.methodId == 0x00 || info.methodId == 0x030101
        || info.methodId == 0x21 || info.methodId == 0x03 || info.methodId == 0x040202
        || info.methodId == 0x040109 || info.methodId == 0x040108 ? new Coder(info) : null;
  }

  private static FilterOptions bcjOptions(long methodId)
  {
    if (methodId == 0x03030103L) return new X86Options();
    if (methodId == 0x03030205L) return new PowerPCOptions();
    if (methodId == 0x03030401L) return new IA64Options();
    if (methodId == 0x03030501L) return new ARMOptions();
    if (methodId == 0x03030701L) return new ARMThumbOptions();
    if (methodId == 0x03030805L) return new SPARCOptions();
    if (methodId == 0x0AL) return new ARM64Options();
    return null;
  }

  boolean requiresPassword()
  {
    return false;
  }

  /**
   * Base coders need no password, so one set here has no effect.
   */
  void setPassword(String password)
  {
  }

  /** The unpacked data of the packed stream; unpackSize is the size of the coder's output. */
  InputStream decode(InputStream in, long unpackSize) throws IOException
  {
    byte[] p = info.properties;
    FilterOptions bcj = bcjOptions(info.methodId);
    // Filter ids are handled first, so the switch below only sees the other methods.
    if (bcj != null)
      return bcj.getInputStream(in);
    switch ((int) info.methodId)
    {
      case 0x030101:
        // p[0] is the LZMA properties byte; bytes 1 to 4 hold the dictionary size and are handed
        // to getLong in reverse order.
        return new LZMAInputStream(in, unpackSize, p[0], (int) ByteUtil.getLong(new byte[] { p[4], p[3], p[2], p[1] }, 0, 4));
      case 0x21:
        int d = p[0] & 0x3F;
        // The low six bits of p[0] give d. A value of 40 means the maximum; otherwise the size is
        // (2 or 3) shifted left by d/2 + 11. So d = 0 gives 4096, d = 1 gives 6144 and d = 18
        // gives 2 MiB.
        return new LZMA2InputStream(in, d == 40 ? LZMA2InputStream.DICT_SIZE_MAX : (2 | (d & 1)) << (d / 2 + 11));
      case 0x03:
        // The stored byte is the distance minus one, so 0 means 1 and 255 means 256.
        return new DeltaInputStream(in, (p[0] & 0xFF) + 1);
      case 0x040202:
        // Passing true makes the stream keep reading across concatenated bzip2 streams.
        return new BZip2CompressorInputStream(in, true);
      case 0x040109:
        return new Deflate64CompressorInputStream(in);
      case 0x040108:
        return new InflatingInputStream(in, new InflaterEngine(), 4096);
      default:
        // Method 0x00 returns the packed stream unchanged.
        return in;
    }
  }
}
