/*
 * Models an ASN.1 SEQUENCE of content type, encryption algorithm and encrypted content, encoded in
 * the order parts lists them.
 */
package SelriRex;

/**
 * EncryptedContentInfo; the encrypted content is [0] IMPLICIT.
 */
class EncryptedContentInfo extends Asn1Object {
	public ObjectId contentType = new ObjectId();
	public AlgorithmId contentEncryptionAlgorithm = new AlgorithmId();
	/**
	 * Tag 0x80 is context-specific primitive [0], so the content octets carry no OCTET STRING tag.
	 */
	public Asn1Object encryptedContent = new Asn1Object(0x80);

	EncryptedContentInfo() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { contentType, contentEncryptionAlgorithm, encryptedContent };
	}
}
