package SelriRex;

/**
 * An RC2 transform that decrypts, for BlockCipherSpec.
 */
class BlockDecryptor extends CipherTransform {
  BlockDecryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
    // The final false selects decryption; BlockEncryptor passes true.
    super("RC2", false, key, iv, mode, padding, false);
  }
}
