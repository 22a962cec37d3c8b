package SelriRex;

/**
 * Adler-32, with the digest as 4 big-endian bytes.
 */
class Adler32
{
  private final java.util.zip.Adler32 sum = new java.util.zip.Adler32();

  public void update(byte[] data, int offset, int length)
  {
    sum.update(data, offset, length);
  }

  public byte[] digest()
  {
    // The unsigned 32-bit sum is cast to int, and its bytes are written most significant first.
    return ByteUtil.intToBytes((int) sum.getValue());
  }
}
