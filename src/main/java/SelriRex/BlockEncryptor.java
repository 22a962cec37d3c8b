package SelriRex;

/**
 * An RC2 transform that encrypts, for BlockCipherSpec.
 */
class BlockEncryptor extends CipherTransform {
  BlockEncryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
    // The final true selects encryption; BlockDecryptor passes false.
    super("RC2", false, key, iv, mode, padding, true);
  }
}
