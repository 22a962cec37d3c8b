package SelriRex;

/**
 * A keyed hash using the SHA-224 algorithm.
 */
public class Sha224Hash extends KeyedHash {

    public Sha224Hash() throws HashException {
      // Selects the digest by the name SHA224; construction may fail with HashException.
      super("SHA224", null);
    }
}
