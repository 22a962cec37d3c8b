package SelriRex;

/**
 * A PKCS#12 SafeBag; the attribute SET is left out when empty.
 */
class Pkcs12SafeBag extends Asn1Object {
	public ObjectId bagId = new ObjectId();
	public Asn1Explicit bagValue = new Asn1Explicit(0xA0);
	public Asn1List attributes = new Asn1List(0x31);

	Pkcs12SafeBag() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		attributes.present = attributes.size() > 0;
		return new Asn1Object[] { bagId, bagValue, attributes };
	}
}
