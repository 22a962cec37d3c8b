package SelriRex;

import java.io.ByteArrayOutputStream;

/**
 * Reads a CMS ContentInfo holding EnvelopedData as its bytes arrive. When the structure is
 * complete, the encrypted content goes to the sink in one piece and complete is set; other content
 * goes on empty, for the sink to refuse.
 */
class CmsParser {
  public Pkcs7ContentInfo contentInfo = new Pkcs7ContentInfo();
  public boolean complete = false;
  private final ByteSink sink;
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  CmsParser(ByteSink sink) {
    this.sink = sink;
  }

  /** Takes all the bytes from offset on and returns their count. */
  public int parse(byte[] buffer, int offset) {
    // Every call adds all the bytes to the buffer, and until complete the whole buffer is decoded
    // again from the start.
    data.write(buffer, offset, buffer.length - offset);
    if (!complete && data.size() > 0) {
      try {
        // an indefinite length cut at a piece end reads as ended past the data: not yet complete
        if (contentInfo.decode(data.toByteArray(), 0) > data.size()) {
          return buffer.length - offset;
        }
      } catch (RuntimeException incomplete) {
        return buffer.length - offset;
      }
      // A structure that decodes but is not valid leaves complete false, so the next call tries
      // again with everything buffered.
      if (contentInfo.valid) {
        complete = true;
        byte[] content = contentInfo.content.value instanceof EnvelopedData
            ? ((EnvelopedData) contentInfo.content.value).encryptedContentInfo.encryptedContent.bytes : ByteUtil.EMPTY;
        sink.update(content, 0, content.length);
      }
    }
    // Always reports every byte as taken, including bytes after completion.
    return buffer.length - offset;
  }
}
