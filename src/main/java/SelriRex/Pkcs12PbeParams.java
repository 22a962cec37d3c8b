/*
 * A SEQUENCE (tag 0x30) of the salt and then the iteration count, in the order parts lists them.
 */
package SelriRex;

/**
 * pkcs-12PbeParams: salt and iteration count.
 */
class Pkcs12PbeParams extends Asn1Object {
	public OctetString salt = new OctetString();
	public Asn1Integer iterations = new Asn1Integer();

	Pkcs12PbeParams() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { salt, iterations };
	}
}
