package SelriRex;

/**
 * A symmetric cipher's sizes (in bits), mode, padding, key and IV, and the transforms it makes.
 */
public abstract class SymmetricAlgorithm {
  protected KeySizes[] legalKeySizes;
  protected KeySizes[] legalBlockSizes;
  protected int blockSize;
  protected int ivSize;
  protected int keySize;
  protected int cipherMode;
  protected int paddingMode;
  protected byte[] key;
  protected byte[] iv;

  public void setKey(byte[] key) {
    this.key = key;
    // keySize follows the key in bits, so a 16-byte key gives 128.
    this.keySize = key.length * 8;
  }

  public void setIV(byte[] iv) {
    this.iv = iv;
  }

  /** A random key of keySize bits. */
  public void generateKey() throws CryptoException {
    // keySize is in bits: 192 gives 24 random bytes, and any remainder below 8 is dropped.
    setKey(RandomBytes.generate(keySize / 8));
  }

  /** A random IV of ivSize bits. */
  public void generateIV() throws CryptoException {
    setIV(RandomBytes.generate(ivSize / 8));
  }

  public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
