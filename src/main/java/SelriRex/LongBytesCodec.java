/*
 * Implements the codec's long read and write by passing each call straight to the matching
 * ByteUtil method with the same arguments.
 */
package SelriRex;

class LongBytesCodec extends ByteOrderCodec
{
	 @Override
	 public void putBytes (long value, byte[] store, int baseOffset, int numBytes)
	 {
		 ByteUtil.putLong (value, store, baseOffset, numBytes);
	 }

	 @Override
	 public long getLong (byte[] source, int baseOffset, int length)
	 {
		 return ByteUtil.getLong (source, baseOffset, length);
	 }
}
