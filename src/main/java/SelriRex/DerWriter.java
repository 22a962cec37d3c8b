package SelriRex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Writes DER: a SEQUENCE of INTEGERs here, and the tag-length-value and OID codings for the ASN.1
 * classes.
 */
class DerWriter {
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/**
	 * Set by startSequence; the wrapping happens in toByteArray, so it may come before or after
	 * the writes.
	 */
	private boolean sequence = false;

	public void startSequence() {
		sequence = true;
	}

	public void writeInt(int value) {
		// Minimal two's complement: 128 gives 00 80, and -1 gives FF.
		body.writeBytes(tlv(0x02, BigInteger.valueOf(value).toByteArray()));
	}

	/** Writes an INTEGER from the unsigned big-endian bytes of a number, with its sign octet where needed. */
	public void writeInteger(byte[] value) {
		// Signum 1 reads the bytes as positive: {0x80} gives 00 80 and {0x00, 0x01} gives 01.
		body.writeBytes(tlv(0x02, new BigInteger(1, value).toByteArray()));
	}

	/** The bytes written, in a SEQUENCE when one was started. */
	public byte[] toByteArray() {
		byte[] data = body.toByteArray();
		return sequence ? tlv(0x30, data) : data;
	}

	/** Tag, DER length and content. */
	static byte[] tlv(int tag, byte[] content) {
		int n = content.length;
		// Short form below 128; otherwise 0x80 plus the count of length bytes, 1 to 4. Example:
		// 300 gives 0x82 followed by two length bytes.
		int lengthBytes = n < 0x80 ? 0 : n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
		byte[] out = new byte[2 + lengthBytes + n];
		out[0] = (byte) tag;
		if (lengthBytes == 0) {
			out[1] = (byte) n;
		} else {
			out[1] = (byte) (0x80 | lengthBytes);
			ByteUtil.putLong(n, out, 2, lengthBytes);
		}
		System.arraycopy(content, 0, out, 2 + lengthBytes, n);
		return out;
	}

	/** Content octets of an OBJECT IDENTIFIER given as dotted text. */
	static byte[] oidBytes(String oid) {
		// Needs at least two arcs; the first two share one number, 40*X+Y. Example: "1.2.840"
		// gives 2A 86 48.
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
		for (int i = 1; i < arcs.length; i++) {
			BigInteger arc = i == 1 ? first : new BigInteger(arcs[i]);
			// Base 128 with the most significant group first and the high bit set on all but the
			// last; zero still takes one byte.
			int groups = Math.max(1, (arc.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--) {
				int b = arc.shiftRight(7 * g).intValue() & 0x7F;
				out.write(g > 0 ? b | 0x80 : b);
			}
		}
		return out.toByteArray();
	}

	/** Dotted text of OBJECT IDENTIFIER content octets. */
	static String oidText(byte[] data) {
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		// Arcs can exceed a long, hence BigInteger.
		for (byte b : data) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7F));
			if ((b & 0x80) == 0) {
				if (sb.length() == 0) {
					// A first number of 80 and up belongs to top arc 2, whose second arc can
					// exceed 39. Example: 2A gives "1.2".
					int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
					sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
				} else {
					sb.append('.').append(arc);
				}
				arc = BigInteger.ZERO;
			}
		}
		return sb.toString();
	}
}
