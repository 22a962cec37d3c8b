/*
 * Passes the SEQUENCE tag 0x30 up; parts gives r then s, the order Dss-Sig-Value lists them.
 */
package SelriRex;

/**
 * Dss-Sig-Value: r and s.
 */
class DsaSignatureValue extends Asn1Object {
	public Asn1BigInteger r = new Asn1BigInteger();
	public Asn1BigInteger s = new Asn1BigInteger();

	DsaSignatureValue() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { r, s };
	}
}
