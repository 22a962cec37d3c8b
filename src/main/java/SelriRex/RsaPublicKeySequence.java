/*
 * Models PKCS#1 RSAPublicKey as a SEQUENCE (0x30) of the modulus followed by the public exponent,
 * in parts() order.
 */
package SelriRex;

/**
 * PKCS#1 RSAPublicKey.
 */
class RsaPublicKeySequence extends Asn1Object {
	public Asn1BigInteger modulus = new Asn1BigInteger();
	public Asn1BigInteger publicExponent = new Asn1BigInteger();

	RsaPublicKeySequence() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { modulus, publicExponent };
	}
}
