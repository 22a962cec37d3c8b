package SelriRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes a 7z folder: builds the coder chain from the main out-stream back to the packed
 * streams, then hands the output to the callback file by file (one item, index 0, when the
 * folder lists no files) with the CRC-32 of each, and checks the folder's CRC.
 */
class FolderDecoder
{
  private String fileComment = "";

  public void setFileComment(String comment)
  {
    fileComment = comment;
  }

  public void init()
  {
  }

  public void finish()
  {
  }

  public void decode(Folder folder, PackStreamList packStreams, InStream in, ExtractCallback callback)
  {
    // Closing data closes the whole coder chain and its sub-streams.
    try (InputStream data = outStream(folder, folder.getMainOutStream(), packStreams, in))
    {
      IntList indices = folder.fileIndices;
      LongList sizes = folder.fileSizes;
      // Without a file list, the whole output is one item, index 0, of the folder's unpack size.
      if (indices.isEmpty())
      {
        indices = new IntList();
        indices.add(0);
        sizes = new LongList();
        sizes.add(folder.getUnpackSize());
      }
      Crc32 folderCrc = new Crc32();
      byte[] buffer = new byte[65536];
      for (int f = 0; f < indices.size(); f++)
      {
        int index = indices.get(f);
        OutputStream os = callback.openOutputStream(index, false);
        Crc32 crc = new Crc32();
        for (long left = sizes.get(f); left > 0;)
        {
          // Reads are capped at left so no byte of the next file is consumed.
          int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
          if (n < 0)
            throw new ProviderException("Unexpected end of data in " + fileComment + "folder.");
          if (os != null)
            os.write(buffer, 0, n);
          callback.writeData(index, buffer, 0, n);
          crc.update(buffer, 0, n);
          folderCrc.update(buffer, 0, n);
          left -= n;
        }
        callback.finishItem(index, crc.getValue());
      }
      // The folder CRC covers all items' bytes in order.
      if (folder.unpackCrcDefined && folderCrc.getValue() != folder.unpackCrc)
        throw new ProviderException("The CRC check is incorrect.");
    }
    catch (IOException e)
    {
      throw new ProviderException(e);
    }
  }

  /** The stream of out-stream outIndex: its coder over that coder's inputs. */
  private InputStream outStream(Folder folder, int outIndex, PackStreamList packStreams, InStream in) throws IOException
  {
    int coder = 0;
    int inIndex = 0;
    // This walks the coders, summing out-stream counts, to find the one that owns outIndex. With
    // out-stream counts 2 and 1, outIndex 2 gives coder 1 and inIndex equal to coder 0's in-stream
    // count.
    for (int first = 0; outIndex >= first + folder.coderInfos.get(coder).numOutStreams; coder++)
    {
      first += folder.coderInfos.get(coder).numOutStreams;
      inIndex += folder.coderInfos.get(coder).numInStreams;
    }
    // Only coders with a single in-stream are decoded.
    if (folder.coderInfos.get(coder).numInStreams != 1)
      throw new ProviderException(250, "Unsupported method: " + folder.coderInfos.get(coder).methodId);
    InputStream input;
    // A bound in-stream reads another coder's output recursively. An unbound one reads its packed
    // stream.
    int bound = folder.findBindPairForInStream(inIndex);
    if (bound >= 0)
      input = outStream(folder, folder.bindPairs.get(bound).outIndex, packStreams, in);
    else
    {
      PackStream packed = packStreams.get(folder.packedStreams.indexOf(inIndex));
      input = new SubStream(in, packed.offset, packed.size);
    }
    // unpackSize is this out-stream's own size, not the folder's.
    return folder.coders.get(coder).decode(input, folder.unpackSizes.get(outIndex));
  }
}
