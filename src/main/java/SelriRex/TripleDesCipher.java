package SelriRex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES in CBC mode with PKCS#5 padding; a 16-byte key is used as K1 K2 K1.
 */
class TripleDesCipher {
	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		if (key.length == 16) {
			// A 16-byte key is copied to 24 bytes with K1 in the last 8. Other lengths pass as
			// given.
			key = java.util.Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, key, 16, 8);
		}
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
