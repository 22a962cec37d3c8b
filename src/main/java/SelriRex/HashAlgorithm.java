package SelriRex;

import java.security.MessageDigest;

/**
 * A message digest by its JDK name ("SHA1", "SHA256", "MD5"...).
 */
public class HashAlgorithm {
	/** The JDK name, also used to name signatures ("SHA256withRSA"). */
	protected final String name;
	private final MessageDigest digest;

	protected HashAlgorithm(String name) throws HashException {
		this.name = name;
		try {
			// Any failure, such as a name no installed provider has, becomes a HashException.
			digest = MessageDigest.getInstance(name);
		} catch (Exception e) {
			throw new HashException("Unsupported hash algorithm: " + name);
		}
	}

	public static HashAlgorithm getInstance(String name) throws HashException {
		return new HashAlgorithm(name);
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	public void reset() {
		digest.reset();
	}

	/** Completes the digest and resets. */
	protected byte[] finish() {
		// MessageDigest.digest resets the digest, so the object can be reused.
		return digest.digest();
	}

	public byte[] digest(byte[] data) {
		// Bytes given earlier to update are hashed too.
		update(data, 0, data.length);
		return finish();
	}
}
