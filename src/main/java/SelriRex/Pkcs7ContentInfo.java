package SelriRex;

/**
 * PKCS#7 ContentInfo: a content type and [0] EXPLICIT content.
 */
class Pkcs7ContentInfo extends Asn1Object {
	public ObjectId contentType = new ObjectId();
	public Asn1Explicit content = new Asn1Explicit(0xA0);

	Pkcs7ContentInfo() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { contentType, content };
	}
}
