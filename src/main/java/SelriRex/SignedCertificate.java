/*
 * Models a certificate as a SEQUENCE of the to-be-signed body, the signature algorithm and the
 * signature bit string, as listed by parts().
 */
package SelriRex;

/**
 * An X.509 Certificate.
 */
class SignedCertificate extends Asn1Object {
	public TbsCertificate tbsCertificate = new TbsCertificate();
	public AlgorithmId signatureAlgorithm = new AlgorithmId();
	public BitString signature = new BitString();

	SignedCertificate() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { tbsCertificate, signatureAlgorithm, signature };
	}
}
