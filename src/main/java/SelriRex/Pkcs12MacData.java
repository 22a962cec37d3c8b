/*
 * A SEQUENCE (tag 0x30) whose parts are, in order, the MAC digest info, its salt and the iteration
 * count.
 */
package SelriRex;

/**
 * PKCS#12 MacData.
 */
class Pkcs12MacData extends Asn1Object {
	public DigestInfo mac = new DigestInfo();
	public OctetString macSalt = new OctetString();
	public Asn1Integer iterations = new Asn1Integer();

	Pkcs12MacData() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { mac, macSalt, iterations };
	}
}
