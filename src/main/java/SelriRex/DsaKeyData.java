package SelriRex;

/**
 * DSA key parts as big-endian bytes, as in .NET's DSAParameters.
 */
class DsaKeyData {
	/**
	 * Unsigned big-endian; x or y may be null for a key without that part.
	 */
	public byte[] p;
	public byte[] q;
	public byte[] g;
	public byte[] y;
	public byte[] x;
	public byte[] j;
}
