package SelriRex;

/**
 * An OCTET STRING.
 */
class OctetString extends Asn1Object {
	OctetString() {
		// 0x04 is the universal OCTET STRING tag.
		super(0x04);
	}
}
