package SelriRex;

/**
 * A keyed hash using the SHA-512 algorithm.
 */
public class Sha512Hash extends KeyedHash {

    public Sha512Hash() throws HashException {
      // Selects the digest by the name SHA512; construction may fail with HashException.
      super("SHA512", null);
    }
}
