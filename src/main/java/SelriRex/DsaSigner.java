/*
 * Generates DSA keys, turns DsaKeyData parts into JDK key objects, and signs or verifies with
 * SHA-1, the signature being r and s side by side. Call setKey before sign or verify: sign uses
 * the private key built from x and verify the public key built from y, and setKey leaves each one
 * null when its part is null.
 */
package SelriRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA key generation and SHA-1 signatures as 40 bytes r || s, on the JDK.
 */
class DsaSigner implements KeyPairMaker {
	private int keySize = 1024;
	private PrivateKey privateKey = null;
	private PublicKey publicKey = null;

	public void setKeySize(int bits) {
		keySize = bits;
	}

	public DsaKeyData generateKey(boolean withPrivate) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(keySize);
		java.security.KeyPair pair = generator.generateKeyPair();
		// Passes null for the private key unless withPrivate is set, so a public-only result can
		// be asked for.
		return (DsaKeyData) KeyCertUtil.toDsaKeyStruct(withPrivate ? (DSAPrivateKey) pair.getPrivate() : null,
				(DSAPublicKey) pair.getPublic());
	}

	public void setKey(DsaKeyData key) throws CryptoOperationException {
		try {
			KeyFactory factory = KeyFactory.getInstance("DSA");
			// Signum 1 reads each array as unsigned, so a set top bit never yields a negative
			// value.
			BigInteger p = new BigInteger(1, key.p);
			BigInteger q = new BigInteger(1, key.q);
			BigInteger g = new BigInteger(1, key.g);
			privateKey = key.x == null ? null : factory.generatePrivate(new DSAPrivateKeySpec(new BigInteger(1, key.x), p, q, g));
			publicKey = key.y == null ? null : factory.generatePublic(new DSAPublicKeySpec(new BigInteger(1, key.y), p, q, g));
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoOperationException(CoreException.describe(e));
		}
	}

	public byte[] sign(byte[] data) throws CryptoOperationException {
		try {
			// The P1363 format takes and gives r and s as fixed-width halves rather than a DER
			// SEQUENCE; with a 160-bit q that is 20 bytes each.
			Signature signature = Signature.getInstance("SHA1withDSAinP1363Format");
			signature.initSign(privateKey);
			signature.update(data);
			return signature.sign();
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoOperationException(CoreException.describe(e));
		}
	}

	public boolean verify(byte[] data, byte[] rs) throws CryptoOperationException {
		try {
			Signature signature = Signature.getInstance("SHA1withDSAinP1363Format");
			signature.initVerify(publicKey);
			signature.update(data);
			return signature.verify(rs);
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoOperationException(CoreException.describe(e));
		}
	}
}
