package SelriRex;

/**
 * A keyed hash using the SHA-384 algorithm.
 */
public class Sha384Hash extends KeyedHash {

    public Sha384Hash() throws HashException {
      // Selects the digest by the name SHA384; construction may fail with HashException.
      super("SHA384", null);
    }
}
