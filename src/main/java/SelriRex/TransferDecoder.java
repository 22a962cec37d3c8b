package SelriRex;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Decodes base64 text that arrives in pieces: white space is skipped and an incomplete quad is
 * kept for the next piece.
 */
class TransferDecoder {
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

  byte[] decode(byte[] data, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      if (!Character.isWhitespace(data[i])) {
        pending.write(data[i]);
      }
    }
    byte[] text = pending.toByteArray();
    // Only whole quads are decoded: 10 characters decode 8 now and keep 2 for the next piece.
    int whole = text.length - text.length % 4;
    pending.reset();
    pending.write(text, whole, text.length - whole);
    return Base64.getDecoder().decode(java.util.Arrays.copyOf(text, whole));
  }
}
