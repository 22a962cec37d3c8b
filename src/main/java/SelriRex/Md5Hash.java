package SelriRex;

/**
 * A keyed hash using the MD5 algorithm.
 */
public class Md5Hash extends KeyedHash {

    public Md5Hash() throws HashException {
      // A null key gives a plain MD5 digest, not an HMAC.
      super("MD5", null);
    }
}
