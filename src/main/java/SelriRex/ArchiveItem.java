package SelriRex;

/**
 * An item of an archive: name, size, CRC, modification time (ms) and attributes.
 */
class ArchiveItem
{
  /**
   * The name starts as "" rather than null.
   */
  String name = "";
  long size;
  /**
   * Kept as a signed int, so CRCs above 0x7FFFFFFF read as negative.
   */
  int crc;
  long modificationTime;
  int attributes;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public long getSize()
  {
    return size;
  }

  public int getCrc()
  {
    return crc;
  }

  public long getModifiedTime()
  {
    return modificationTime;
  }

  public int getAttributes()
  {
    return attributes;
  }
}
