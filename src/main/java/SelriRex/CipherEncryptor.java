package SelriRex;

/**
 * An RC4 transform that encrypts, for CipherParams; RC4 takes no IV, mode or padding.
 */
class CipherEncryptor extends CipherTransform {
  CipherEncryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
    // The last argument true selects encryption; iv, mode and padding are ignored for the stream
    // cipher.
    super("ARCFOUR", true, key, iv, mode, padding, true);
  }
}
