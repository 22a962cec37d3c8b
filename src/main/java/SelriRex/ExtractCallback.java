package SelriRex;

import java.io.OutputStream;

/**
 * Receives the items a folder decoder extracts: the stream for an item (null to discard it), its
 * data as it comes, then the CRC-32 computed over it.
 */
interface ExtractCallback
{
  /**
   * A null stream discards the item's bytes, but writeData still gets every chunk.
   */
  OutputStream openOutputStream(int index, boolean async);

  void writeData(int index, byte[] bytes, int offset, int length);

  /**
   * crc is the CRC-32 of exactly the bytes passed to writeData for this item.
   */
  void finishItem(int index, int crc);
}
