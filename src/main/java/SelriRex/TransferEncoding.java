package SelriRex;

/**
 * Tells base64 text from binary DER.
 */
class TransferEncoding {
  /** True when the data is base64 text: only its alphabet and white space, not starting with a SEQUENCE tag. */
  static boolean isEncoded(byte[] data, int offset, int length) {
    int i = offset;
    while (i < offset + length && Character.isWhitespace(data[i])) {
      i++;
    }
    // A 0x30 byte after white space is taken as a DER SEQUENCE, even when it is the digit '0'.
    if (i < offset + length && data[i] == 0x30) {
      return false;
    }
    for (; i < offset + length; i++) {
      int c = data[i];
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=' || Character.isWhitespace(c))) {
        return false;
      }
    }
    return true;
  }
}
