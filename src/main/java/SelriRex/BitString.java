package SelriRex;

/**
 * A BIT STRING; its content starts with the count of unused bits.
 */
class BitString extends Asn1Object {
	BitString() {
		// The content is kept raw, with the unused-bit count as its first byte.
		super(0x03);
	}
}
