/*
 * A SEQUENCE (tag 0x30) of version, algorithm, key octets and an optional [0] attributes element.
 */
package SelriRex;

/**
 * PKCS#8 PrivateKeyInfo.
 */
class Pkcs8PrivateKey extends Asn1Object {
	public Asn1Integer version = new Asn1Integer();
	public AlgorithmId algorithm = new AlgorithmId();
	public OctetString privateKey = new OctetString();
	/** [0] IMPLICIT SET OF Attribute, written empty when present. */
	public Asn1Object attributes = new Asn1Object(0xA0);

	Pkcs8PrivateKey() {
		super(0x30);
		// The attributes stay out of the encoding until present is set.
		attributes.present = false;
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, algorithm, privateKey, attributes };
	}
}
