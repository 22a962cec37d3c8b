package SelriRex;

/**
 * DigestInfo: a digest algorithm and the digest.
 */
class DigestInfo extends Asn1Object {
	public AlgorithmId digestAlgorithm = new AlgorithmId();
	public OctetString digest = new OctetString();

	DigestInfo() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		// Encoded in this order: algorithm, then digest.
		return new Asn1Object[] { digestAlgorithm, digest };
	}
}
