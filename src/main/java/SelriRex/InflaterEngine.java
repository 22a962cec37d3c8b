package SelriRex;

import java.util.zip.Inflater;

/**
 * Raw deflate decompression (no zlib header or trailer), by the JDK.
 */
class InflaterEngine extends Inflater
{
  InflaterEngine()
  {
    // true is nowrap: no zlib header or Adler-32 trailer is expected.
    super(true);
  }
}
