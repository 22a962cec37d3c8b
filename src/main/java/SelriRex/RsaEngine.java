/*
 * Decrypts a PKCS#1 v1.5 padded RSA block using only the modulus and private exponent. It builds a
 * fresh JDK private key on each call.
 */
package SelriRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import javax.crypto.Cipher;

/**
 * RSA PKCS#1 v1.5 decryption with a modulus and private exponent.
 */
class RsaEngine {
  static byte[] decrypt(byte[] data, BigInteger modulus, BigInteger privateExponent) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    // doFinal throws when the padding does not check out under this key.
    cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent)));
    return cipher.doFinal(data);
  }
}
