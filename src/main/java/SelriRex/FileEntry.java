package SelriRex;

/**
 * A file of a 7z archive. Times are Java milliseconds (0 when not set). Attributes hold the
 * Windows attributes in the low 16 bits and, when 0x8000 is set, the Unix mode in the high ones.
 */
class FileEntry extends ArchiveItem
{
  long creationTime;
  long accessTime;
  boolean hasAttributes;
  long startPos;
  boolean isDirectory;
  boolean crcDefined;
  int index;
  boolean encrypted;

  /** Empty files and directories own no stream. */
  boolean hasStream()
  {
    // Directories and zero-size files own no stream.
    return !isDirectory && size > 0;
  }

  /** Windows FILETIME (100 ns since 1601) to Java milliseconds. */
  static long convertFileTime(long fileTime)
  {
    // 0 stays 0 instead of becoming 1601. For example, 116444736000000000 / 10000 - 11644473600000
    // gives 0, which is 1970.
    return fileTime == 0 ? 0 : fileTime / 10000 - 11644473600000L;
  }
}
