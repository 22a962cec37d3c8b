package SelriRex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
			// putLong(0x1234, b, 0, 4) gives 00 00 12 34; bytes of value beyond numBytes are
			// dropped.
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

	/** A copy of data, or null. */
	public static byte[] copy (byte[] data)
	{
		return data == null ? null : data.clone();
	}

	public static byte[] stringToBytes (String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String bytesToString (byte[] data, int offset, int length)
	{
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	public static String bytesToString (byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}

	public static String toText (byte[] data)
	{
		return bytesToString(data);
	}

	/** Base64 text bytes, on one line or in 76-column lines. */
	public static byte[] base64Encode (byte[] data, boolean lineBreaks)
	{
		// Without line breaks, the output is one line; with them, 76-character lines end in CRLF.
		return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}

	/** Decodes base64, skipping line breaks and other characters outside the alphabet. */
	public static byte[] base64Decode (String text)
	{
		// Wrong padding still throws IllegalArgumentException.
		return Base64.getMimeDecoder().decode(text);
	}

	/** Text bytes of data[offset, offset+length); format 8 is lower-case hex without separators. */
	public static byte[] formatBytes (int format, byte[] data, int offset, int length)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++)
			sb.append(String.format("%02x", data[i] & 0xFF));
		return stringToBytes(sb.toString());
	}

	/** True when data is one DER element that fills it exactly. */
	public static boolean isDer (byte[] data)
	{
		// Only a SEQUENCE (0x30) is accepted.
		if (data == null || data.length < 2 || data[0] != 0x30)
			return false;
		int len = data[1] & 0xFF, header = 2;
		// The long form allows up to 4 length bytes: 30 82 01 00 followed by 256 bytes gives true.
		if (len > 0x80) {
			int n = len & 0x7F;
			if (n > 4 || data.length < 2 + n)
				return false;
			len = (int) getLong(data, 2, n);
			header += n;
		}
		return len == data.length - header;
	}

	/** Mode 1 reads base64 text as bytes; data that is not base64 comes back unchanged. */
	public static byte[] convert (int mode, byte[] data)
	{
		try {
			// Input is trimmed first; for any mode other than 1, the same array is returned.
			return mode == 1 ? base64Decode(bytesToString(data).trim()) : data;
		} catch (IllegalArgumentException e) {
			return data;
		}
	}

	public static byte[] passwordBytes (String password)
	{
		// A null password gives the same bytes as an empty one.
		return stringToBytes(password == null ? "" : password);
	}

	/** Four bytes, big-endian. */
	public static byte[] intToBytes (int n)
	{
		byte[] b = new byte[4];
		putLong(n, b, 0, 4);
		return b;
	}

	public static byte[] getBytes (String s, String charset)
	{
		return s.getBytes(Charset.forName(charset));
	}

	/** "-----BEGIN label-----", base64 in 64-column lines, "-----END label-----". */
	public static byte[] pemEncode (byte[] der, String label)
	{
		// Lines end in \n, not CRLF; empty der leaves one blank line between the markers.
		return stringToBytes("-----BEGIN " + label + "-----\n"
			+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
			+ "\n-----END " + label + "-----\n");
	}

	public static String[] split (String s, String separator)
	{
		// The separator is taken literally; trailing empty strings are dropped, as String.split
		// does.
		return s.split(java.util.regex.Pattern.quote(separator));
	}
}
