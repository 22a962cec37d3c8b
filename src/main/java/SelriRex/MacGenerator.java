/*
 * Computes HMAC-SHA1 over whole inputs with one key. Each doFinal also resets the MAC, so it is
 * ready for the next compute.
 */
package SelriRex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 with a given key.
 */
class MacGenerator {
	private final Mac mac;

	MacGenerator(byte[] key) throws Exception {
		mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
	}

	public byte[] compute(byte[] data) {
		return mac.doFinal(data);
	}
}
