package SelriRex;

/**
 * Something that holds a certificate and names its key algorithm ("RSA" or "DSA").
 */
abstract class CertificateHolder {
	public abstract String getKeyAlgorithmName();
}
