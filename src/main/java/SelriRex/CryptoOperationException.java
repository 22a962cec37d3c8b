package SelriRex;

/**
 * A cryptographic operation that cannot be done, such as an unsupported hash.
 */
public class CryptoOperationException extends Exception {
	/**
	 * Checked, unlike CryptoException; callers must catch or declare it.
	 */
	public CryptoOperationException(String message) {
		super(message);
	}
}
