package SelriRex;

/**
 * Converts numbers to and from a given count of bytes.
 */
abstract class NumberCodec
{
	/**
	 * numBytes sets how many bytes are written from baseOffset.
	 */
	public abstract void putBytes (long value, byte[] store, int baseOffset, int numBytes);

	public abstract long getLong (byte[] source, int baseOffset, int length);
}
