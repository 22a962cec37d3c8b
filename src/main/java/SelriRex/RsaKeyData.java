package SelriRex;

/**
 * RSA key parts as big-endian bytes, as in .NET's RSAParameters.
 */
class RsaKeyData {
	public byte[] modulus;
	public byte[] exponent;
	public byte[] privateExponent;
	public byte[] p;
	public byte[] q;
	/**
	 * dp, dq and inverseQ are the RSA CRT values d mod (p-1), d mod (q-1) and q^-1 mod p.
	 */
	public byte[] dp;
	public byte[] dq;
	public byte[] inverseQ;
}
