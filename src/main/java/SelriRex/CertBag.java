package SelriRex;

/**
 * A PKCS#12 CertBag: the certificate type and the [0] EXPLICIT certificate.
 */
class CertBag extends Asn1Object {
	public ObjectId certId = new ObjectId();
	/**
	 * Context tag [0], constructed (0xA0), wraps the OCTET STRING of the DER certificate.
	 */
	public Asn1Explicit certValue = new Asn1Explicit(0xA0);

	CertBag() {
		// 0x30 is a DER SEQUENCE.
		super(0x30);
		certValue.value = new CertificateValue();
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { certId, certValue };
	}
}
