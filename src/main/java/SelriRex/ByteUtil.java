package SelriRex;

import java.nio.charset.StandardCharsets;

/**
 * Static byte-array helpers. Numbers are big-endian; text is UTF-8.
 */
public class ByteUtil
{
	public static final byte[] EMPTY = new byte[0];

	/** Writes the low numBytes bytes of value, most significant first. */
	public static void putLong (long value, byte[] store, int offset, int numBytes)
	{
		for (int i = numBytes - 1; i >= 0; i--) {
			store[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	/** Reads length bytes as an unsigned big-endian number. */
	public static long getLong (byte[] source, int offset, int length)
	{
		long n = 0;
		for (int i = 0; i < length; i++)
			n = (n << 8) | (source[offset + i] & 0xFF);
		return n;
	}

	/** Copies length bytes starting at offset. */
	public static byte[] subArray (byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	public static byte[] stringToBytes (String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String bytesToString (byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}
}
