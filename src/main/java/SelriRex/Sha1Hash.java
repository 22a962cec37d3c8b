package SelriRex;

/**
 * A keyed hash using the SHA-1 algorithm.
 */
public class Sha1Hash extends KeyedHash {

    public Sha1Hash() throws HashException {
      super("SHA1", null);
    }

    /**
     * Hashes a counter block; out and outOffset only name where the caller will put the result.
     */
    public void updateCounter(byte[] data, int offset, int length, byte[] out, int outOffset) {
      // Only data is hashed; out and outOffset are never written here.
      update(data, offset, length);
    }
}
