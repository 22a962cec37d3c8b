package SelriRex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The PKCS#12 key derivation (RFC 7292, appendix B.2): key (ID 1), IV (ID 2) and MAC key (ID 3)
 * from a password taken as a BMPString with a trailing 00 00.
 */
class Pkcs12KeyDeriver {
	private String hashAlgorithm = "SHA1";
	/**
	 * Two zero bytes: the empty password with its BMPString terminator.
	 */
	private byte[] password = new byte[2];
	private byte[] salt = ByteUtil.EMPTY;

	public void setHashAlgorithm(String name) {
		hashAlgorithm = name;
	}

	public void setPassword(String value) {
		// UTF-16BE gives the BMPString bytes; the two extra array bytes stay zero as the
		// terminator.
		byte[] text = (value == null ? "" : value).getBytes(StandardCharsets.UTF_16BE);
		password = new byte[text.length + 2];
		System.arraycopy(text, 0, password, 0, text.length);
	}

	public void setSalt(byte[] value) {
		salt = value;
	}

	public byte[] deriveKey(int iterations, int length) throws Exception {
		return derive(1, iterations, length);
	}

	public byte[] deriveIv(int iterations, int length) throws Exception {
		return derive(2, iterations, length);
	}

	public byte[] deriveMacKey(int iterations, int length) throws Exception {
		return derive(3, iterations, length);
	}

	private byte[] derive(int id, int iterations, int length) throws Exception {
		MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
		int u = md.getDigestLength();
		// v is 64 bytes, the hash block size of SHA-1.
		int v = 64;
		byte[] d = new byte[v];
		java.util.Arrays.fill(d, (byte) id);
		// Salt and password are repeated to multiples of v; an empty salt adds no bytes to I.
		byte[] s = fill(salt, v);
		byte[] p = fill(password, v);
		byte[] i = new byte[s.length + p.length];
		System.arraycopy(s, 0, i, 0, s.length);
		System.arraycopy(p, 0, i, s.length, p.length);
		byte[] out = new byte[length];
		// Each round yields u bytes; e.g. 24 bytes with SHA-1, u 20, take two rounds.
		for (int done = 0; done < length; done += u) {
			md.update(d);
			md.update(i);
			byte[] a = md.digest();
			for (int n = 1; n < iterations; n++) {
				a = md.digest(a);
			}
			System.arraycopy(a, 0, out, done, Math.min(u, length - done));
			// I_j = (I_j + B + 1) mod 2^(8v) for each v-byte block of I
			BigInteger b = new BigInteger(1, fill(a, v)).add(BigInteger.ONE);
			for (int j = 0; j < i.length; j += v) {
				byte[] sum = new BigInteger(1, java.util.Arrays.copyOfRange(i, j, j + v)).add(b).toByteArray();
				// The sum may be v + 1 bytes from a carry or a sign byte; keeping the low v bytes
				// does the mod 2^(8v).
				int from = Math.max(0, sum.length - v);
				int count = sum.length - from;
				// A shorter sum is right-aligned over zeros, restoring its leading zero bytes.
				java.util.Arrays.fill(i, j, j + v, (byte) 0);
				System.arraycopy(sum, from, i, j + v - count, count);
			}
		}
		return out;
	}

	/** data repeated to a multiple of v bytes (none when data is empty). */
	private static byte[] fill(byte[] data, int v) {
		if (data.length == 0) {
			return data;
		}
		// Rounds up to whole blocks: 8 bytes become 64, 70 bytes become 128.
		byte[] out = new byte[v * ((data.length + v - 1) / v)];
		for (int n = 0; n < out.length; n++) {
			out[n] = data[n % data.length];
		}
		return out;
	}
}
