package SelriRex;

/**
 * A packed stream of a 7z archive: where it starts, its size and CRC.
 */
class PackStream
{
  /**
   * Longs, so offsets and sizes past 2 GB fit.
   */
  long offset;
  long size;
  int crc;
}
