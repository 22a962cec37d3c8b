package SelriRex;

/**
 * An RC4 transform that decrypts, for CipherParams; RC4 takes no IV, mode or padding.
 */
class CipherDecryptor extends CipherTransform {
  CipherDecryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
    // Passing true as stream makes CipherTransform ignore iv, mode and padding; the last argument
    // false selects decryption.
    super("ARCFOUR", true, key, iv, mode, padding, false);
  }
}
