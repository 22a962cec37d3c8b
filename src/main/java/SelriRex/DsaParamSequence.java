/*
 * Passes the SEQUENCE tag 0x30 to Asn1Object; parts gives p, q and g in the order Dss-Parms lists
 * them.
 */
package SelriRex;

/**
 * Dss-Parms: p, q and g.
 */
class DsaParamSequence extends Asn1Object {
	public Asn1BigInteger p = new Asn1BigInteger();
	public Asn1BigInteger q = new Asn1BigInteger();
	public Asn1BigInteger g = new Asn1BigInteger();

	DsaParamSequence() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { p, q, g };
	}
}
