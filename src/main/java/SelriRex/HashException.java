package SelriRex;

/**
 * A hash algorithm that is not available.
 */
public class HashException extends CryptoOperationException {
	/**
	 * Thrown when no digest or HMAC exists for a name.
	 */
	public HashException(String message) {
		super(message);
	}
}
