/*
 * Models a SEQUENCE of a version INTEGER followed by an EncryptedContentInfo, in the order parts
 * returns them.
 */
package SelriRex;

/**
 * PKCS#7 EncryptedData.
 */
class EncryptedDataContent extends Asn1Object {
	public Asn1Integer version = new Asn1Integer();
	public EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

	EncryptedDataContent() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, encryptedContentInfo };
	}
}
