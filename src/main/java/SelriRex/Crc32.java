/*
 * Wraps the JDK CRC32; getValue casts its 32-bit sum to int, so high values read negative.
 */
package SelriRex;

/**
 * CRC-32 as an int.
 */
class Crc32
{
  private final java.util.zip.CRC32 crc = new java.util.zip.CRC32();

  public void update(byte[] data, int offset, int length)
  {
    crc.update(data, offset, length);
  }

  public int getValue()
  {
    return (int) crc.getValue();
  }
}
