/*
 * Models EncryptedPrivateKeyInfo as a SEQUENCE of the encryption algorithm and then the encrypted
 * key bytes, in parts() order.
 */
package SelriRex;

/**
 * EncryptedPrivateKeyInfo, the value of a pkcs8ShroudedKeyBag.
 */
class ShroudedKeyBag extends Asn1Object {
	public AlgorithmId algorithm = new AlgorithmId();
	public OctetString encryptedData = new OctetString();

	ShroudedKeyBag() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { algorithm, encryptedData };
	}
}
