package SelriRex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher without padding: CBC by default, decrypting unless set to encrypt.
 */
public class SymmetricCipher {
	private final String algorithm;
	String mode = "CBC";
	boolean encrypt = false;
	private Cipher cipher;

	SymmetricCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public SymmetricCipher init(byte[] key, byte[] iv) throws Exception {
		cipher = Cipher.getInstance(algorithm + "/" + mode + "/NoPadding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm),
				new IvParameterSpec(iv));
		return this;
	}

	public byte[] process(byte[] data, int offset, int length) throws Exception {
		return cipher.doFinal(data, offset, length);
	}
}
