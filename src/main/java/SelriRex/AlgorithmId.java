package SelriRex;

/**
 * AlgorithmIdentifier: the algorithm OID and its parameters (NULL unless set).
 */
class AlgorithmId extends Asn1Object {
	public ObjectId algorithm = new ObjectId();
	public Asn1Object parameters = new Asn1Null();

	AlgorithmId() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { algorithm, parameters };
	}

	@Override
	protected int decodeContent(byte[] data, int pos) {
		// A fresh untyped element replaces the NULL default, so parameters of any tag are
		// accepted, or none (then not present).
		parameters = new Asn1Object();
		return super.decodeContent(data, pos);
	}
}
