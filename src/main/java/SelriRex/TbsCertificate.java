/*
 * Holds the fields of a certificate's signed part as a SEQUENCE (tag 0x30), and parts returns them
 * in X.509 order, from version through extensions.
 */
package SelriRex;

/**
 * TBSCertificate, the signed part of a certificate.
 */
class TbsCertificate extends Asn1Object {
	public Asn1Explicit version = new Asn1Explicit(0xA0);
	public Asn1BigInteger serialNumber = new Asn1BigInteger();
	public AlgorithmId signature = new AlgorithmId();
	public Asn1Explicit issuer = new Asn1Explicit(0);
	public Validity validity = new Validity();
	public Asn1Explicit subject = new Asn1Explicit(0);
	public PublicKeyInfo subjectPublicKeyInfo = new PublicKeyInfo();
	/** [3] EXPLICIT around the already encoded extension list. */
	public Asn1Object extensions = new Asn1Object(0xA3);

	TbsCertificate() {
		super(0x30);
		// Extensions start marked absent, while the other fields keep their default presence.
		extensions.present = false;
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo, extensions };
	}
}
