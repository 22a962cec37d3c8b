package SelriRex;

import java.util.Vector;

/**
 * Reads "NAME;P=x:value" lines (iCalendar properties) into NameValuePairs. A name ends at the first ':' outside double quotes; folded lines stay in the
 * value as CRLF plus a space; blank lines and lines without ':' are skipped.
 */
class FieldParser {
  static void parseFields(Vector fields, String text) {
    // The limit -1 keeps trailing empty lines. They are then skipped as lines without ':'.
    String[] lines = text.split("\r\n", -1);
    NameValuePair last = null;
    for (String line : lines) {
      // A line starting with a space or tab continues the previous field and keeps its leading
      // whitespace. Before any field exists it is parsed as a normal line.
      if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
        last.setValue(last.getValue() + "\r\n" + line);
        continue;
      }
      int colon = -1;
      boolean quoted = false;
      for (int i = 0; i < line.length() && colon < 0; i++) {
        if (line.charAt(i) == '"') {
          // Each quote toggles the state. After an unmatched quote no later ':' counts, so the
          // line is skipped.
          quoted = !quoted;
        } else if (line.charAt(i) == ':' && !quoted) {
          colon = i;
        }
      }
      // A colon at index 0 means an empty name, so the line is skipped.
      if (colon <= 0) {
        continue;
      }
      last = new NameValuePair(line.substring(0, colon), line.substring(colon + 1));
      fields.addElement(last);
    }
  }

  /** The first field with that name, ignoring case; null when there is none. */
  static NameValuePair findField(Vector fields, String name) {
    for (Object field : fields) {
      if (((NameValuePair) field).nameEquals(name)) {
        return (NameValuePair) field;
      }
    }
    return null;
  }
}
