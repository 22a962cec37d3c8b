package SelriRex;

/**
 * A coder of a 7z folder as the header describes it: method id, stream counts and properties.
 */
class CoderInfo
{
  long methodId;
  /**
   * Defaults describe a coder with one input, one output and no properties.
   */
  int numInStreams = 1;
  int numOutStreams = 1;
  byte[] properties = ByteUtil.EMPTY;

  static CoderInfo fromId(long id)
  {
    CoderInfo info = new CoderInfo();
    info.methodId = id;
    return info;
  }
}
