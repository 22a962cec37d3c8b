/*
 * Generates RSA key pairs on the JDK and signs or verifies data with PKCS#1 v1.5 over a chosen
 * hash. setKey fills the inherited key fields and builds the JDK keys that sign and verify use, so
 * a key must be set before either is called.
 */
package SelriRex;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA key generation and PKCS#1 v1.5 signatures, on the JDK.
 */
class RsaSigner extends RsaKeyMaterial implements KeyPairMaker {
	private int keySize = 2048;

	public void setKeySize(int bits) {
		keySize = bits;
	}

	public RsaKeyData generateKey(boolean withPrivate) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(keySize);
		java.security.KeyPair pair = generator.generateKeyPair();
		// The private key is passed only when withPrivate is set; otherwise null goes in its
		// place.
		return (RsaKeyData) KeyCertUtil.toRsaKeyStruct(withPrivate ? (RSAPrivateKey) pair.getPrivate() : null,
				(RSAPublicKey) pair.getPublic());
	}

	/** Builds the JDK keys from the parts that are set. */
	public void setKey(RsaKeyData key) {
		modulus = number(key.modulus);
		publicExponent = number(key.exponent);
		privateExponent = number(key.privateExponent);
		primeP = number(key.p);
		primeQ = number(key.q);
		primeExponentP = number(key.dp);
		primeExponentQ = number(key.dq);
		crtCoefficient = number(key.inverseQ);
		// createKeys throws KeyDataException when the modulus is missing or both exponents are
		// missing. When e, p and q are present it fills in any missing CRT values.
		createKeys(null);
	}

	private static BigInteger number(byte[] data) {
		// Reads the bytes as an unsigned big-endian number, so a leading 0x80 byte stays positive.
		// Null or empty input gives null, so that key part counts as absent.
		return data == null || data.length == 0 ? null : new BigInteger(1, data);
	}

	public byte[] sign(byte[] data, HashAlgorithm hash) throws CryptoOperationException {
		try {
			// The algorithm name joins hash.name and "withRSA", for example SHA256withRSA.
			Signature signature = Signature.getInstance(hash.name + "withRSA");
			signature.initSign(privateKey);
			signature.update(data);
			return signature.sign();
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoOperationException(CoreException.describe(e));
		}
	}

	public boolean verify(byte[] data, HashAlgorithm hash, byte[] signatureBytes) throws CryptoOperationException {
		try {
			Signature signature = Signature.getInstance(hash.name + "withRSA");
			signature.initVerify(publicKey);
			signature.update(data);
			return signature.verify(signatureBytes);
		} catch (java.security.SignatureException e) {
			// a signature that does not fit the key (another size) is not its signature
			return false;
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoOperationException(CoreException.describe(e));
		}
	}
}
