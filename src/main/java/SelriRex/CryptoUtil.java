package SelriRex;

import java.security.SecureRandom;

/**
 * Static cipher, digest and random helpers. Modes are numbered as .NET's CipherMode (1 CBC,
 * 4 CFB), paddings as its PaddingMode (1 none, 2 PKCS#7); direction 0 encrypts and 1 decrypts.
 */
public class CryptoUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** "3des", "aes", "rc2", "des" or "rc4". */
	public static SymmetricCipher getCipher(String name) throws CryptoOperationException {
		// Names ignore case; any other name throws.
		if (name.equalsIgnoreCase("3des")) {
			return new SymmetricCipher("DESede");
		}
		if (name.equalsIgnoreCase("aes")) {
			return new SymmetricCipher("AES");
		}
		if (name.equalsIgnoreCase("rc2")) {
			return new SymmetricCipher("RC2");
		}
		if (name.equalsIgnoreCase("des")) {
			return new SymmetricCipher("DES");
		}
		if (name.equalsIgnoreCase("rc4")) {
			// ARCFOUR is the JCA name of RC4.
			return new SymmetricCipher("ARCFOUR");
		}
		throw new CryptoOperationException("Unsupported cipher: " + name);
	}

	public static void setMode(SymmetricCipher cipher, int mode) {
		// Any mode other than 4 becomes CBC.
		cipher.mode = mode == 4 ? "CFB" : "CBC";
	}

	public static void setPadding(SymmetricCipher cipher, int padding) {
		// PKCS5Padding is the JCA name for the PKCS#7 scheme; any value other than 2 means no
		// padding.
		cipher.padding = padding == 2 ? "PKCS5Padding" : "NoPadding";
	}

	/** The effective key bits of RC2. */
	public static void setKeyBits(SymmetricCipher cipher, int bits) {
		cipher.effectiveBits = bits;
	}

	public static void setDirection(SymmetricCipher cipher, int direction) {
		// Any direction other than 0 decrypts.
		cipher.encrypt = direction == 0;
	}

	public static byte[] finishDigest(HashAlgorithm hash) {
		return hash.finish();
	}

	public static byte[] newBytes(int length) {
		return new byte[length];
	}

	public static void fillRandom(byte[] data) {
		RANDOM.nextBytes(data);
	}
}
