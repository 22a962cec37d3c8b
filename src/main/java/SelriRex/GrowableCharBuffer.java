/*
 * Appendable char array that tracks its used length apart from its capacity and doubles the
 * capacity when full.
 */
package SelriRex;

class GrowableCharBuffer {

  public GrowableCharBuffer() {
   this(16);
  }

  public GrowableCharBuffer(int initial_size) {
   // A minimum of one avoids a zero-length array, where the first append would fail and doubling
   // would keep the capacity at 0.
   capacity = Math.max(1, initial_size);
   chars = new char [capacity];
  }

  private void grow() {
   capacity *= 2;
   // Doubling past Integer.MAX_VALUE wraps to a negative value, so the capacity is clamped
   // instead.
   if (capacity < 0) capacity = Integer.MAX_VALUE;
   char[] newchars = new char[capacity];
   System.arraycopy(chars, 0, newchars, 0, length);
   chars = newchars;
  }

  public void append(char c) {
   // Growing as soon as the array fills keeps a free slot for the next append.
   chars[length++] = c;
   if (length == capacity) {
    grow();
   }
  }

  public int length() {
   return length;
  }

  public void clear() {
   length = 0;
  }

  public String toString() {
   return new String(chars, 0, length);
  }

  public String substring(int start, int till) {
    // Out-of-range bounds are clamped, e.g. substring(-2, 100) on a length of 5 returns all five
    // chars, and an empty or inverted range gives "".
    if (start < 0) start = 0;
    if (till > length) till = length;
    if (till <= start) return "";
    return new String(chars, start, till - start);
  }

  private char[] chars = null;
  private int length = 0;
  private int capacity = 0;
}
