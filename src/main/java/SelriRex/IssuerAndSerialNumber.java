package SelriRex;

/**
 * The issuer and serial number of a certificate.
 */
class IssuerAndSerialNumber extends Asn1Object {
	public DistinguishedName issuer = new DistinguishedName();
	public Asn1BigInteger serialNumber = new Asn1BigInteger();

	IssuerAndSerialNumber() {
		// 0x30 is the universal SEQUENCE tag.
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		// Encoded in this order: the issuer, then the serial number.
		return new Asn1Object[] { issuer, serialNumber };
	}
}
