/*
 * Adds string appending to GrowableCharBuffer by feeding each character to the inherited
 * append(char).
 */
package SelriRex;

/**
 * A GrowableCharBuffer that also takes strings.
 */
class TextBuffer extends GrowableCharBuffer {

  public void append(String s) {
    for (int i = 0; i < s.length(); i++) {
      append(s.charAt(i));
    }
  }

  public void appendChar(char c) {
    append(c);
  }

  public String getText() {
    return toString();
  }
}
