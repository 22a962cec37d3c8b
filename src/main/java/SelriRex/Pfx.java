/*
 * The parts are the children of a SEQUENCE (tag 0x30) in this order: version, authSafe, then
 * macData.
 */
package SelriRex;

/**
 * PKCS#12 PFX.
 */
class Pfx extends Asn1Object {
	public Asn1Integer version = new Asn1Integer();
	public Pkcs7ContentInfo authSafe = new Pkcs7ContentInfo();
	public Pkcs12MacData macData = new Pkcs12MacData();

	Pfx() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, authSafe, macData };
	}
}
