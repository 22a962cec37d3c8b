package SelriRex;

/**
 * An INTEGER held as its two's-complement content octets.
 */
class Asn1BigInteger extends Asn1Object {
	/**
	 * There is no value field; the content octets, sign byte included, stay in bytes.
	 */
	Asn1BigInteger() {
		super(0x02);
	}
}
