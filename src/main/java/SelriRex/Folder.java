package SelriRex;

/**
 * A 7z folder: coders joined by bind pairs, the packed streams they read, the sizes of their
 * out-streams, and the files the folder holds.
 */
class Folder
{
  java.util.ArrayList<Coder> coders = new java.util.ArrayList<Coder>();
  java.util.ArrayList<CoderInfo> coderInfos = new java.util.ArrayList<CoderInfo>();
  java.util.ArrayList<BindPair> bindPairs = new java.util.ArrayList<BindPair>();
  /** In-stream index of each packed stream. */
  IntList packedStreams = new IntList();
  PackStreamList packStreams = new PackStreamList();
  IntList fileIndices = new IntList();
  /** Size of each file of fileIndices, in order; the decoder splits the output with them. */
  LongList fileSizes = new LongList();
  /** One size per coder out-stream. */
  LongList unpackSizes = new LongList();
  int numUnpackStreams;
  boolean unpackCrcDefined;
  int unpackCrc;

  boolean isEncrypted()
  {
    // 0x06F10701 is the 7zAES method id. Any coder with it makes the whole folder encrypted.
    for (CoderInfo info : coderInfos)
      if (info.methodId == 0x06F10701L)
        return true;
    return false;
  }

  int getNumOutStreams()
  {
    int n = 0;
    for (CoderInfo info : coderInfos)
      n += info.numOutStreams;
    return n;
  }

  int findBindPairForInStream(int inIndex)
  {
    for (int i = 0; i < bindPairs.size(); i++)
      if (bindPairs.get(i).inIndex == inIndex)
        return i;
    return -1;
  }

  int findBindPairForOutStream(int outIndex)
  {
    for (int i = 0; i < bindPairs.size(); i++)
      if (bindPairs.get(i).outIndex == outIndex)
        return i;
    return -1;
  }

  /** The out-stream that no bind pair takes: the folder's output. */
  int getMainOutStream()
  {
    // The search runs from the last out-stream, so the highest unbound index wins.
    for (int i = unpackSizes.size() - 1; i >= 0; i--)
      if (findBindPairForOutStream(i) < 0)
        return i;
    // If every out-stream is bound, 0 is returned.
    return 0;
  }

  long getUnpackSize()
  {
    // A folder with no sizes has size 0.
    return unpackSizes.isEmpty() ? 0 : unpackSizes.get(getMainOutStream());
  }
}
