/*
 * Runs RC4 through the JDK's ARCFOUR cipher. RC4 XORs a keystream into the data, so decrypt just
 * calls encrypt with the same key.
 */
package SelriRex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4; encrypting and decrypting are the same operation.
 */
class Rc4Cipher {
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return encrypt(data, key);
	}
}
