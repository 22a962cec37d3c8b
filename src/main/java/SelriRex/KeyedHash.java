/*
 * With a key, update, reset and finish go to an HMAC named "Hmac" plus the digest name (MD5 gives
 * HmacMD5). Without a key they go to the plain digest, so digest(data) gives either result.
 */
package SelriRex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A digest, or an HMAC over it when a key is given.
 */
public class KeyedHash extends HashAlgorithm {
	private Mac mac = null;

	public KeyedHash(String algorithm, byte[] key) throws HashException {
		// The plain digest is created anyway, so the name must be a known digest even when a key
		// is given.
		super(algorithm);
		if (key != null) {
			try {
				mac = Mac.getInstance("Hmac" + algorithm);
				mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
			} catch (Exception e) {
				throw new HashException("Unsupported keyed hash: Hmac" + algorithm);
			}
		}
	}

	@Override
	public void update(byte[] data, int offset, int length) {
		if (mac != null) {
			mac.update(data, offset, length);
		} else {
			super.update(data, offset, length);
		}
	}

	@Override
	public void reset() {
		if (mac != null) {
			mac.reset();
		} else {
			super.reset();
		}
	}

	@Override
	protected byte[] finish() {
		return mac != null ? mac.doFinal() : super.finish();
	}
}
