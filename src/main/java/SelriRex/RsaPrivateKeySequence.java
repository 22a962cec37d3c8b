/*
 * Models PKCS#1 RSAPrivateKey as a SEQUENCE of a version, eight integers and an optional
 * otherPrimeInfos, listed by parts() in structure order.
 */
package SelriRex;

/**
 * PKCS#1 RSAPrivateKey.
 */
class RsaPrivateKeySequence extends Asn1Object {
	public Asn1Integer version = new Asn1Integer();
	public Asn1BigInteger modulus = new Asn1BigInteger();
	public Asn1BigInteger publicExponent = new Asn1BigInteger();
	public Asn1BigInteger privateExponent = new Asn1BigInteger();
	public Asn1BigInteger prime1 = new Asn1BigInteger();
	public Asn1BigInteger prime2 = new Asn1BigInteger();
	public Asn1BigInteger exponent1 = new Asn1BigInteger();
	public Asn1BigInteger exponent2 = new Asn1BigInteger();
	public Asn1BigInteger coefficient = new Asn1BigInteger();
	public Asn1Object otherPrimeInfos = new Asn1Object(0x30);

	RsaPrivateKeySequence() {
		super(0x30);
		// otherPrimeInfos belongs only to multi-prime keys, so it starts marked not present.
		otherPrimeInfos.present = false;
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { version, modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient, otherPrimeInfos };
	}
}
