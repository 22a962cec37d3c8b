package SelriRex;

import java.io.ByteArrayOutputStream;

/**
 * Reads a CMS ContentInfo holding EnvelopedData as its bytes arrive. When the structure is
 * complete, the encrypted content goes to the sink in one piece and complete is set.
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
    data.write(buffer, offset, buffer.length - offset);
    if (!complete && data.size() > 0) {
      try {
        contentInfo.decode(data.toByteArray(), 0);
      } catch (RuntimeException incomplete) {
        return buffer.length - offset;
      }
      if (contentInfo.valid && contentInfo.content.value instanceof EnvelopedData) {
        complete = true;
        byte[] content = ((EnvelopedData) contentInfo.content.value).encryptedContentInfo.encryptedContent.bytes;
        sink.update(content, 0, content.length);
      }
    }
    return buffer.length - offset;
  }
}
