package SelriRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * A certificate with its private key (when there is one) and the chain of its issuers.
 */
class KeyCertificate extends CertificateHolder {
	private final PrivateKey privateKey;
	private final X509Certificate certificate;
	private final KeyCertificate[] chain;

	KeyCertificate(PrivateKey privateKey, X509Certificate certificate, KeyCertificate[] chain) {
		this.privateKey = privateKey;
		this.certificate = certificate;
		// A null chain becomes an empty array, so getChain never returns null.
		this.chain = chain == null ? new KeyCertificate[0] : chain;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		// Null without a certificate.
		return certificate == null ? null : certificate.getPublicKey();
	}

	public boolean hasPrivateKey() {
		return privateKey != null;
	}

	/** The certificate as base64 DER, "" without one. */
	public String getCertificateData() {
		// Empty text, not null, without a certificate.
		return certificate == null ? "" : ByteUtil.bytesToString(ByteUtil.base64Encode(getEncoded(), false));
	}

	public byte[] getEncoded() {
		try {
			return certificate.getEncoded();
		} catch (Exception e) {
			// Encoding failures come back unchecked with code 280.
			throw new KeyCertException(280, CoreException.describe(e));
		}
	}

	/** 1 for RSA, 2 for DSA, 0 otherwise. */
	public int getKeyAlgorithm() {
		String name = getKeyAlgorithmName();
		// The name is compared exactly, so any other algorithm gives 0.
		return name.equals("RSA") ? 1 : name.equals("DSA") ? 2 : 0;
	}

	public String getKeyAlgorithmName() {
		// The private key's algorithm wins; otherwise the certificate's public key names it.
		return privateKey != null ? privateKey.getAlgorithm() : getPublicKey().getAlgorithm();
	}

	public KeyCertificate[] getChain() {
		return chain;
	}

	/**
	 * The subject as "CN=..., O=...", with the relative names in the order they are encoded and
	 * the short names of KeyCertUtil.oidName.
	 */
	public String getSubject() {
		DistinguishedName name = new DistinguishedName();
		// Parses the subject's DER, so order and short names follow DistinguishedName, not the
		// JDK's text form.
		name.parse(certificate.getSubjectX500Principal().getEncoded());
		return name.toText();
	}
}
