/*
 * The constructor builds and initializes one JDK Cipher from an algorithm name and the numbered
 * mode and padding. Each transformFinalBlock call then runs through doFinal, and failures become
 * CryptoException.
 */
package SelriRex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JDK cipher as a CryptoTransform. Modes are numbered as .NET's CipherMode (1 CBC, 2 ECB, 3 OFB,
 * 4 CFB), paddings as its PaddingMode (1 none, 2 PKCS#7); a stream cipher takes neither.
 */
class CipherTransform implements CryptoTransform {
  private final Cipher cipher;

  CipherTransform(String algorithm, boolean stream, byte[] key, byte[] iv, int mode, int padding, boolean encrypt)
      throws CryptoException {
    // Slot 0 is blank so a mode number indexes its name directly; for example, 1 gives CBC.
    String[] modes = {"", "CBC", "ECB", "OFB", "CFB"};
    try {
      if (!stream && (mode < 1 || mode > 4 || padding < 1 || padding > 2)) {
        throw new CryptoException(193, "Unsupported mode " + mode + " or padding " + padding + ".");
      }
      // Padding 2 maps to the JDK's PKCS5Padding, so a block algorithm "AES" in mode 1 becomes
      // "AES/CBC/PKCS5Padding"; a stream cipher uses its bare name.
      cipher = Cipher.getInstance(stream ? algorithm
          : algorithm + "/" + modes[mode] + "/" + (padding == 2 ? "PKCS5Padding" : "NoPadding"));
      int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      // Stream ciphers and ECB are initialized without an IV; every other mode uses iv.
      if (stream || mode == 2) {
        cipher.init(opmode, new SecretKeySpec(key, algorithm));
      } else {
        cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
      }
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoException(193, CoreException.describe(e));
    }
  }

  public byte[] transformFinalBlock(byte[] data, int offset, int length) throws CryptoException {
    try {
      // doFinal processes the whole range and resets the cipher to its initialized state, so each
      // call handles one complete message.
      return cipher.doFinal(data, offset, length);
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoException(192, CoreException.describe(e));
    }
  }
}
