/*
 * A SEQUENCE (tag 0x30) holding notBefore then notAfter, the order that parts returns.
 */
package SelriRex;

/**
 * Validity of a certificate.
 */
class Validity extends Asn1Object {
	public Asn1Time notBefore = new Asn1Time();
	public Asn1Time notAfter = new Asn1Time();

	Validity() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { notBefore, notAfter };
	}
}
