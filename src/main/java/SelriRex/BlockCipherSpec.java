/*
 * Describes a symmetric cipher with 64-bit blocks, IV and default key, creates random keys and
 * IVs, and builds block encryptors and decryptors from the stored mode and padding.
 */
package SelriRex;

public class BlockCipherSpec extends SymmetricAlgorithm {

  public BlockCipherSpec() {
    // Construct the ciphersuite object.
    legalKeySizes = new KeySizes[1];
    legalKeySizes[0] = new KeySizes(8, 128, 8);

    legalBlockSizes = new KeySizes[1];
    legalBlockSizes[0] = new KeySizes(64, 64 /*inc*/, 0);

    blockSize = 64;
    ivSize = 64;
    keySize = 64;

    cipherMode = 1;
    paddingMode = 1;
  }


  @Override
  public void generateKey()
      throws CryptoException {
    // keySize is in bits, so the default 64 yields 8 random bytes; generateIV works the same way.
    setKey(RandomBytes.generate(keySize / 8));
  }

  @Override
  public void generateIV()
      throws CryptoException {
    setIV(RandomBytes.generate(ivSize / 8));
  }


  @Override
  public CryptoTransform createEncryptor(byte[] encryptKey, byte[] iv)
      throws CryptoException {
    return new BlockEncryptor(encryptKey, iv, cipherMode, paddingMode);
  }

  @Override
  public CryptoTransform createDecryptor(byte[] decryptKey, byte[] iv)
      throws CryptoException {
    return new BlockDecryptor(decryptKey, iv, cipherMode, paddingMode);
  }


}
