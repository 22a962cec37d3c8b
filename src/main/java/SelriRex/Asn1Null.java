package SelriRex;

/**
 * A NULL, the default parameters of an algorithm identifier.
 */
class Asn1Null extends Asn1Object {
	/**
	 * With no bytes set, the content is empty, so this encodes as 05 00.
	 */
	Asn1Null() {
		super(0x05);
	}
}
