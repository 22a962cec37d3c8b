/*
 * Only decryption is done here. transformFinalBlock runs each whole block through process(), and
 * in CBC mode XORs the result with the previous ciphertext block, starting with the IV. When
 * padding is 2 it then strips the PKCS#7 padding.
 */
package SelriRex;

/**
 * Chaining and padding around a block function: the subclass transforms `block` in place in
 * process(). Modes are numbered as .NET's CipherMode (1 CBC, 2 ECB), paddings as its PaddingMode
 * (1 none, 2 PKCS#7).
 */
abstract class BlockCipherMode implements CryptoTransform
{
	protected byte[] block;
	protected boolean initialized = false;
	protected boolean decrypting = false;
	private final byte[] iv;
	private final int blockSize;
	private final int mode;
	private final int padding;

	BlockCipherMode (byte[] iv, int blockSize, int feedbackSize, int mode, int padding)
	{
		this.iv = iv;
		this.blockSize = blockSize;
		this.mode = mode;
		this.padding = padding;
		this.block = new byte[blockSize];
	}

	protected abstract void process() throws Exception;

	public byte[] transformFinalBlock (byte[] data, int offset, int length) throws CryptoException
	{
		// Error 192 unless the transform is initialized for decryption, the length is a multiple
		// of blockSize, and the mode is CBC or ECB.
		if (!initialized || !decrypting || length % blockSize != 0 || (mode != 1 && mode != 2)) {
			throw new CryptoException(192, "Unsupported transform: mode " + mode + ", " + length + " bytes.");
		}
		byte[] out = new byte[length];
		// A clone, so the IV stays unchanged for later calls.
		byte[] previous = iv.clone();
		try {
			for (int n = 0; n < length; n += blockSize) {
				System.arraycopy(data, offset + n, block, 0, blockSize);
				process();
				for (int i = 0; i < blockSize; i++) {
					out[n + i] = (byte) (mode == 1 ? block[i] ^ previous[i] : block[i]);
				}
				// The ciphertext is taken from data, because process() has already overwritten
				// block.
				System.arraycopy(data, offset + n, previous, 0, blockSize);
			}
		} catch (Exception e) {
			throw new CryptoException(192, CoreException.describe(e));
		}
		if (padding != 2) {
			return out;
		}
		// Sixteen bytes ending in 0x04 come back as 12 bytes; empty input gives 0 and fails here.
		int pad = length == 0 ? 0 : out[length - 1] & 0xFF;
		if (pad < 1 || pad > blockSize) {
			throw new CryptoException(192, "Bad padding.");
		}
		return java.util.Arrays.copyOf(out, length - pad);
	}
}
