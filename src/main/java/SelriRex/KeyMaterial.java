package SelriRex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A key pair built from its parts; keyType 1 is RSA, 2 DSA.
 */
abstract class KeyMaterial {
	protected int keyType = 0;
	protected PublicKey publicKey = null;
	protected PrivateKey privateKey = null;

	protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
		// A null or empty provider uses the default provider lookup; a named one that is not
		// installed makes getInstance throw.
		return provider == null || provider.length() == 0 ? KeyFactory.getInstance(algorithm)
				: KeyFactory.getInstance(algorithm, provider);
	}

	public abstract int getBitLength();
}
