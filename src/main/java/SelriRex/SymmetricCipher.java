package SelriRex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher, or the RC4 stream cipher: CBC without padding by default, decrypting unless set to encrypt. A 16-byte
 * triple DES key is used as K1 K2 K1; RC2 takes its effective key bits when they are set.
 */
public class SymmetricCipher {
	private final String algorithm;
	String mode = "CBC";
	boolean encrypt = false;
	String padding = "NoPadding";
	int effectiveBits = 0;
	private Cipher cipher;

	SymmetricCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public SymmetricCipher init(byte[] key, byte[] iv) throws Exception {
		if (algorithm.equals("DESede") && key.length == 16) {
			// copyOf makes a new 24-byte array, so the caller's key is untouched, and K1 is copied
			// into its last 8 bytes.
			key = java.util.Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, key, 16, 8);
		}
		// Mode, padding, encrypt and effectiveBits take effect only here, so a later change needs
		// another init.
		int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		// ARCFOUR is a stream cipher, so it gets no mode, padding or IV.
		if (algorithm.equals("ARCFOUR")) {
			cipher = Cipher.getInstance(algorithm);
			cipher.init(opmode, new SecretKeySpec(key, algorithm));
			return this;
		}
		cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
		cipher.init(opmode, new SecretKeySpec(key, algorithm),
				effectiveBits > 0 ? new RC2ParameterSpec(effectiveBits, iv) : new IvParameterSpec(iv));
		return this;
	}

	/** The block size in bytes; 1 for a stream cipher. */
	public int getBlockSize() {
		return Math.max(1, cipher.getBlockSize());
	}

	public int update(byte[] data, int offset, int length, byte[] out, int outOffset) throws Exception {
		return cipher.update(data, offset, length, out, outOffset);
	}

	public byte[] process(byte[] data, int offset, int length) throws Exception {
		return cipher.doFinal(data, offset, length);
	}
}
