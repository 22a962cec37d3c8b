/*
 * Holds an INTEGER as an int. content() writes its shortest two's-complement bytes, and decoding
 * reads the content back, keeping the low 32 bits.
 */
package SelriRex;

import java.math.BigInteger;

/**
 * An INTEGER small enough for an int.
 */
class Asn1Integer extends Asn1Object {
	public int value = 0;

	Asn1Integer() {
		super(0x02);
	}

	@Override
	protected byte[] content() {
		return BigInteger.valueOf(value).toByteArray();
	}

	@Override
	protected int decodeContent(byte[] data, int pos) {
		value = new BigInteger(java.util.Arrays.copyOfRange(data, pos, end)).intValue();
		return end;
	}
}
