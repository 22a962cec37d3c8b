package SelriRex;

/**
 * A container of cipher parameters.
 */
public class CipherParams extends SymmetricAlgorithm {

    /**
     * Constructs an instance.
     */
    public CipherParams() {
	// Key and block sizes run from 8 to 2048 bits in steps of 8, i.e. whole bytes.
	legalKeySizes = new KeySizes[] {
	    new KeySizes(8, 2048, 8)
	};
	legalBlockSizes = new KeySizes[] {
	    new KeySizes(8, 2048, 8)
	};
	blockSize    = 64;
	keySize    = 64;
	// Sizes are in bits and divided by 8 for bytes, so 128 gives a 16-byte IV and 64 gives an
	// 8-byte key.
	ivSize    = 128;

	cipherMode = 1;
	paddingMode = 1;
    }

    /**
     * Initializes the IV with a random vector.
     */
    public void initIv() throws CryptoException {
	setIV(RandomBytes.generate(ivSize/8));
    }

    /**
     * Initializes the key with random bytes.
     */
    public void initKey() throws CryptoException {
	setKey(RandomBytes.generate(keySize/8));
    }

    /**
     * Creates the encryptor.
     */
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
	return new CipherEncryptor(key, iv, cipherMode, paddingMode);
    }

    /**
     * Creates the decryptor.
     */
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
	return new CipherDecryptor(key, iv, cipherMode, paddingMode);
    }
}
