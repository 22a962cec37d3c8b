/*
 * Models a KeyTransRecipientInfo as a SEQUENCE (tag 0x30). parts() lists its fields in the order
 * the structure defines: version, issuer and serial, key encryption algorithm, then the encrypted
 * key.
 */
package SelriRex;

/**
 * KeyTransRecipientInfo with an IssuerAndSerialNumber.
 */
class RecipientInfo extends Asn1Object {
	public Asn1Integer version = new Asn1Integer();
	public IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber();
	public AlgorithmId keyEncryptionAlgorithm = new AlgorithmId();
	public OctetString encryptedKey = new OctetString();

	RecipientInfo() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, issuerAndSerial, keyEncryptionAlgorithm, encryptedKey };
	}
}
