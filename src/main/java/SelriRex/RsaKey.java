package SelriRex;

import java.math.BigInteger;

/**
 * An RSA public key read from its numbers: the modulus and the public exponent.
 */
abstract class RsaKey extends RsaKeyMaterial {
  protected BigInteger exponent;

  /** Builds the JDK public key from the numbers; a public key takes no password. */
  void applyPassword(String password) {
    // createKeys reads publicExponent, so exponent must be copied there before the call.
    publicExponent = exponent;
    createKeys(null);
  }
}
