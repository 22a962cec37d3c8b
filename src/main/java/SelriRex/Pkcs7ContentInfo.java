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

	/**
	 * The content is read as DataContent (1.2.840.113549.1.7.1), EnvelopedData (7.3) or
	 * EncryptedDataContent (7.6).
	 */
	@Override
	protected int decodeContent(byte[] data, int pos) {
		// contentType is decoded first because it picks the class used to decode the content.
		pos = contentType.decode(data, pos);
		// The value object is set before content.decode so the content decodes as that type;
		// unknown types stay a generic Asn1Object.
		content.value = contentType.value.equals("1.2.840.113549.1.7.1") ? new DataContent()
				: contentType.value.equals("1.2.840.113549.1.7.3") ? new EnvelopedData()
				: contentType.value.equals("1.2.840.113549.1.7.6") ? new EncryptedDataContent() : new Asn1Object();
		return content.decode(data, pos);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { contentType, content };
	}
}
