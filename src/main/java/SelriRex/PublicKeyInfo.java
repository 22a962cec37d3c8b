package SelriRex;

/**
 * SubjectPublicKeyInfo.
 */
class PublicKeyInfo extends Asn1Object {
	public AlgorithmId algorithm = new AlgorithmId();
	public BitString publicKey = new BitString();
	/** The key the BIT STRING was made from; not encoded. */
	public Object keyValue = null;

	PublicKeyInfo() {
		// 0x30 is the DER SEQUENCE tag of SubjectPublicKeyInfo.
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { algorithm, publicKey };
	}
}
