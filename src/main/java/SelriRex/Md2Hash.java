package SelriRex;

/**
 * A keyed hash using the MD2 algorithm.
 */
public class Md2Hash extends KeyedHash {

    public Md2Hash() throws HashException {
      // A null key gives a plain MD2 digest, not an HMAC.
      super("MD2", null);
    }
}
