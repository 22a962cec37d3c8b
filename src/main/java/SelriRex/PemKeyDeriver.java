/*
 * Hash, password and salt are set first; deriveKey then chains digest blocks until one stream
 * fills the key and the iv after it.
 */
package SelriRex;

import java.security.MessageDigest;

/**
 * OpenSSL's EVP_BytesToKey: D_i = H^count(D_(i-1) || password || salt), concatenated.
 */
class PemKeyDeriver {
	private String hashAlgorithm = "MD5";
	private byte[] password = ByteUtil.EMPTY;
	/**
	 * Null leaves the salt out of every round.
	 */
	private byte[] salt = null;

	public void setHashAlgorithm(String name) {
		hashAlgorithm = name;
	}

	public void setPassword(String value) {
		password = ByteUtil.passwordBytes(value);
	}

	public void setSalt(byte[] value) {
		salt = value;
	}

	/**
	 * Fills key, then iv when it is not null. An iteration count of 0 means 1.
	 */
	public void deriveKey(int iterations, byte[] key, byte[] iv, boolean ivOverride) throws Exception {
		MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
		int need = key.length + (iv == null ? 0 : iv.length);
		byte[] out = new byte[need];
		byte[] block = ByteUtil.EMPTY;
		// Each round also hashes the previous block; with MD5, a 32-byte key and a 16-byte iv take
		// three 16-byte blocks.
		for (int filled = 0; filled < need; filled += block.length) {
			md.update(block);
			md.update(password);
			if (salt != null) {
				md.update(salt);
			}
			block = md.digest();
			for (int i = 1; i < iterations; i++) {
				block = md.digest(block);
			}
			// The last block is cut to what is still needed.
			System.arraycopy(block, 0, out, filled, Math.min(block.length, need - filled));
		}
		System.arraycopy(out, 0, key, 0, key.length);
		if (iv != null) {
			System.arraycopy(out, key.length, iv, 0, iv.length);
		}
	}
}
