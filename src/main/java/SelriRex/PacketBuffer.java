/*
 * Keeps a growable byte array with a single position shared by reads and writes, while length
 * tracks the highest byte written or loaded. Integers go through the codec from createCodec, which
 * subclasses may override. A block is a 4-byte length followed by that many bytes, and strings and
 * bit fields are read as blocks.
 */
package SelriRex;

public class PacketBuffer {
  // internal buffer
  protected byte[] buffer = ByteUtil.EMPTY;
  /**
   * Count of valid bytes, which can be smaller than buffer.length; setBuffer resets it but does
   * not reset position.
   */
  protected int length   = 0;
  protected NumberCodec codec    = null;

  // index of the current read/write position
  protected int position = 0;

  PacketBuffer() {
    codec = this.createCodec();
  }

  PacketBuffer(byte[] _buffer, int _offset, int _length) {
    this();
    this.setBuffer(_buffer, _offset, _length);
  }

  PacketBuffer(byte[] _buffer) {
    this(_buffer, 0 /*start*/, _buffer.length /*length*/);
  }

  protected NumberCodec createCodec() {
    return new LongBytesCodec();
  }


  public void setBuffer(byte[] _buffer) {
    this.buffer = _buffer;
    this.length = _buffer.length;
  }

  public void setBuffer(byte[] _buffer, int _offset, int _length) {
    // A whole array becomes the buffer itself; otherwise the slice from subArray is used.
    if (_offset == 0 && _length == _buffer.length) {
      setBuffer(_buffer);
      return;
    }
    this.setBuffer(ByteUtil.subArray(_buffer, _offset, _length));
  }

  public int getLength() {
    return this.length;
  }

  public byte[] getBytes() {
    // When full, the internal array itself is returned, so changes made by the caller reach this
    // buffer.
    if (this.length == this.buffer.length) {
      return this.buffer;
    }
    else {
      return ByteUtil.subArray(this.buffer, 0, this.length);
    }
  }

  protected void ensureCapacity(int length) {
    // Grows to exactly the size needed and copies only the bytes before position: with position
    // 10, a 12-byte array and 4 bytes to write, the new array has 14 bytes.
    int difference = this.position + length - this.buffer.length;
    if (difference > 0) {
      byte[] newbuffer = new byte[this.buffer.length + difference];
      System.arraycopy(this.buffer, 0, newbuffer, 0, this.position);
      this.buffer = newbuffer;
    }
  }

  public void writeBytes(byte[] _buffer, int _offset, int _length) {
    this.ensureCapacity(_length);
    System.arraycopy(_buffer, _offset, this.buffer, this.position, _length);
    this.position += _length;
    this.length = Math.max(this.length, this.position);
  }

  public void writeInt(int n) {
    this.writeLong(n, 4);
  }

  private void writeLong(long n, int length) {
    this.ensureCapacity(length);
    codec.putBytes(n, this.buffer, this.position, length);
    this.position += length;
    this.length = Math.max(this.length, this.position);
  }

  public void writeString(String s) {
    this.writeBytes(ByteUtil.stringToBytes(s));
  }

  public void writeBytes(byte[] _buffer) {
    this.writeBlock(_buffer, 0, _buffer.length);
  }


  public void writeBlock(byte[] _buffer, int _offset, int _length) {
    // Writes 4 plus the block length in bytes, so a 3-byte block takes 7.
    this.ensureCapacity(4 + _length);
    this.writeInt(_length);
    this.writeBytes(_buffer, _offset, _length);
  }

  protected void checkAvailable(int n) {
    // Throws when n is negative or larger than the unread bytes.
    if (n >= 0 && n <= length - position) {
      return;
    }
    throw new CodecException(0, "Packet too short.");
  }

  public int readBytes(byte[] _buffer, int _offset, int _length) {
    // Reads fewer bytes than asked if fewer remain and returns the count, without throwing.
    int len = Math.min(this.length - this.position, _length);
    System.arraycopy(this.buffer, this.position, _buffer, _offset, len);
    this.position += len;
    return len;
  }

  public byte[] readBytes(int n) {
    checkAvailable(n);
    byte[] result = new byte[n];
    readBytes(result, 0, n);
    return result;
  }

  public long readLong(int length) {
    checkAvailable(length);
    long n = codec.getLong(this.buffer, this.position, length);
    this.position += length;
    return n;
  }

  public int readInt() {
    return (int) this.readLong(4);
  }

  public String readString() {
    return ByteUtil.bytesToString(this.readBlock());
  }

  public byte[] readBlock() {
    // A negative or oversized length read from the data makes readBytes throw through
    // checkAvailable.
    int n = this.readInt();
    return this.readBytes(n);
  }

  public byte[] readBits() {
    int nbits = this.readInt();
    // Bit counts round up to whole bytes, so 9 bits read 2 bytes.
    int nbytes = (nbits + 7) / 8;
    return this.readBytes(nbytes);
  }
}
