/*
 * A keyed hash fixed to SHA256, with an optional seed key that defaults to null.
 */
package SelriRex;

public class Sha256Hash extends KeyedHash {

    public Sha256Hash() throws HashException {
      this(null);
    }

    public Sha256Hash(byte seedKey[]) throws HashException {
      super("SHA256", seedKey);
    }

}
